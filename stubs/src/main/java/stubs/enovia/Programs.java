/*
 * Stand-in for the ENOVIA server's program (JPO) runner, written for this project from its callers.
 */
package stubs.enovia;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class Programs {

	private Programs() {
	}

	/**
	 * Loads the program's Java class by its name (the class with that simple name in the default package, or the
	 * fully qualified name), makes an instance with the (Context, String[]) constructor where it has one, else the
	 * no-argument one, and calls method(Context, String[]) on it with a matrix.db.Context wrapping the session.
	 * Returns what the method returns. What the program throws is thrown as it is.
	 */
	public static Object invoke(Session session, String program, String method, String[] args) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Class<?> type;
		try {
			type = Class.forName(program, true, loader != null ? loader : Programs.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new MatrixException("Program '" + program + "' does not exist");
		}
		Context context = new Context(session);
		Method m;
		try {
			m = type.getMethod(method, Context.class, String[].class);
		} catch (NoSuchMethodException e) {
			throw new MatrixException("Program '" + program + "' has no method '" + method + "'");
		}
		try {
			Object instance = null;
			if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
				Constructor<?> c;
				try {
					c = type.getConstructor(Context.class, String[].class);
					instance = c.newInstance(context, new String[0]);
				} catch (NoSuchMethodException e) {
					instance = type.getConstructor().newInstance();
				}
			}
			return m.invoke(instance, context, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof Exception ? (Exception) cause : new MatrixException(String.valueOf(cause));
		}
	}
}
