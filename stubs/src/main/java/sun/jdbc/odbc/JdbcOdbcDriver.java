/* Stand-in for sun.jdbc.odbc.JdbcOdbcDriver (removed from the JDK in Java 8), written for this project from its callers. */
package sun.jdbc.odbc;

/**
 * The database export target loads this class by name before it calls DriverManager.getConnection
 * with its configured connection string. It registers no driver of its own: DriverManager reaches the
 * JDBC driver on the class path that the connection string names (for example jdbc:postgresql: or
 * jdbc:mariadb:), which registers itself through its java.sql.Driver service entry.
 */
public class JdbcOdbcDriver {

	/**
	 * Does nothing, unlike the JDK class, which registered an instance with DriverManager when
	 * loaded.
	 */
	public JdbcOdbcDriver() {
	}
}
