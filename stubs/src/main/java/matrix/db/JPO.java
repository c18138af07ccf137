/* Stand-in for the ENOVIA API class matrix.db.JPO, written for this project from its callers. */
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;

import com.matrixone.apps.domain.util.MapList;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.enovia.Programs;

/**
 * Calls a program's method (stubs.enovia.Programs) and packs arguments: a packed argument is the Java
 * serialisation of the object, Base64-encoded, as the only element of the array.
 */
public class JPO {

	/** Calls program.method(context, args); its int result (0 where it returns none). */
	public static int invoke(Context context, String program, String[] initArgs, String method, String[] args)
			throws MatrixException {
		// initArgs is not used in this stub; ENOVIA passes it, with the context, to the program's
		// constructor before it calls the method.
		Object result = call(context, program, method, args);
		return result instanceof Number ? ((Number) result).intValue() : 0;
	}

	/** Calls program.method(context, args); its result, made the return class where it is a list or a String. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args,
			Class returnClass) throws MatrixException {
		// initArgs goes unused here too, unlike ENOVIA, where it reaches the program's
		// constructor.
		Object result = call(context, program, method, args);
		if (result == null || returnClass == null || returnClass.isInstance(result)) {
			return result;
		}
		if (returnClass == String.class) {
			return String.valueOf(result);
		}
		if (returnClass == StringList.class && result instanceof Collection) {
			StringList list = new StringList();
			for (Object o : (Collection) result) {
				list.add(String.valueOf(o));
			}
			return list;
		}
		if (returnClass == MapList.class && result instanceof Collection) {
			MapList list = new MapList();
			for (Object o : (Collection) result) {
				list.add((Map) o);
			}
			return list;
		}
		return result;
	}

	private static Object call(Context context, String program, String method, String[] args) throws MatrixException {
		try {
			return Programs.invoke(context.getSession(), program, method, args == null ? new String[0] : args);
		} catch (MatrixException e) {
			throw e;
		} catch (Exception e) {
			throw new MatrixException(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	public static String[] packArgs(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()) };
	}

	/** The same packing as packArgs (there is no remote server to pack for). */
	public static String[] packArgsRemote(Object object) throws Exception {
		return packArgs(object);
	}

	public static Object unpackArgs(String[] args) throws Exception {
		if (args == null || args.length == 0) {
			throw new MatrixException("No packed arguments");
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])))) {
			return in.readObject();
		}
	}
}
