/* Stand-in for the ENOVIA API class matrix.db.MQLCommand, written for this project from its callers. */
package matrix.db;

import java.io.Reader;
import java.io.StringReader;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.enovia.Mql;
import stubs.enovia.MqlException;

/** Runs MQL commands on the context's session (stubs.enovia.Mql) and keeps the last result and error. */
public class MQLCommand {

	private String result = "";
	private String error = "";

	public MQLCommand() {
	}

	public void open(Context context) throws MatrixException {
	}

	public void close(Context context) throws MatrixException {
	}

	/** Runs the command; true where it succeeded, else false with the message in getError(). */
	public boolean executeCommand(Context context, String command) throws MatrixException {
		return executeCommand(context, command, new StringList());
	}

	/** Runs the command with $1..$n taken from args. */
	public boolean executeCommand(Context context, String command, StringList args) throws MatrixException {
		try {
			result = Mql.execute(context.getSession(), command, args.toArray(new String[0]));
			error = "";
			return true;
		} catch (MqlException e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	/** The output of the command, to read as a stream. */
	public static Reader runCommandStream(Context context, String command) throws MatrixException {
		try {
			return new StringReader(Mql.execute(context.getSession(), command));
		} catch (MqlException e) {
			throw new MatrixException(e.getMessage());
		}
	}
}
