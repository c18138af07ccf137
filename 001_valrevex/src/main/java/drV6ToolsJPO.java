/*
 * Instance methods that expose the static remote operations reached through drToolsEnoviaObject,
 * each taking a Context and a string array. Each method forwards both arguments unchanged and
 * returns the helper's String or int result. Exceptions are declared and left to propagate, and
 * mxMain does nothing but return 0.
 */
import com.valrevex.drToolsEnoviaObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public class drV6ToolsJPO {
    public int mxMain(Context ctx, String[] args) throws MatrixException {
        return 0;
    }

    public String createRemote(Context ctx, String[] args) throws Exception {
        // Creates no drToolsEnoviaObject instance; the static method works only from the context
        // and arguments.
        return drToolsEnoviaObject.createRemote(ctx, args);
    }

    public int saveRemote(Context ctx, String[] args) throws Exception {
        return drToolsEnoviaObject.saveRemote(ctx, args);
    }

    public int deleteHistoryRemote(Context ctx, String[] args) throws Exception {
        return drToolsEnoviaObject.deleteHistoryRemote(ctx,args);
    }

    public String calculateSequenceNumberRemote(Context ctx,String[] args) throws Exception {
        return drToolsEnoviaObject.calculateSequenceNumberRemote(ctx,args);
    }

    /**
     * Both arguments pass straight through; any checks on the command are up to the static helper.
     */
    public String runMQLCommandRemote(Context ctx, String[] args) throws Exception {
        return drToolsEnoviaObject.runMQLCommandRemote(ctx, args);
    }

    public String createAsComposeeRemote(Context ctx, String[] args) throws Exception {
        return drToolsEnoviaObject.createAsComposeeRemote(ctx, args);
    }
}
