package com.valrevex.drv6tools.debug;

import com.valrevex.drv6tools.common.drApplicationException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggerRepository;

/**************************************************************************************************
 *
 * drLoggerUtil
 * @filter on
 * @note Perform local and configuration based logging initialisation
 * @usage Configure log4j appenders for the log package.
 */
public class drLoggerUtil {
	/**
	 * Stays null until initLogger or setLogFilePath sets it; startLogger needs it set to build the
	 * file appender.
	 */
	private String logFilePath;
	private String logLevel = "DEBUG";
	private String logUsers = "";
	private String applicationName;
	/**
	 * One filter instance is shared by the console and file appenders, so changing it changes
	 * both.
	 */
	private drMDCFilter logFilter = new drMDCFilter();
	private static String logPackageName = "com.valrevex";

	/**
	 * Eager singleton; the instance getters and setters act on this one shared object.
	 */
	private static drLoggerUtil logUtil = new drLoggerUtil();
	
	public static void initLogger(final HttpServletRequest request) {
		// The path is worked out only once; later requests keep the first value.
		if (getLogUtil().getLogFilePath() == null || getLogUtil().getLogFilePath().isEmpty()) {
			// The returned value is not used.
			System.getProperty("catalina.base");
			// getRealPath may return null in containers that do not unpack the web app; new
			// File(null) below would then throw.
			String logFilePath = request.getSession().getServletContext().getRealPath("//drV6Tools//drV6ToolsLogFile.log");
			getLogUtil().setLogFilePath(logFilePath);

			File logFile = new File(logFilePath);
			if (!logFile.exists()) {
				// Only creates the file if it is missing, so existing log content is kept.
				createEmptyLogFile();
			}
		}
	}

    /**************************************************************************************************
     *
     * startLogger
     * @filter on
     * @note Initialise the logging process for this app.
     * @usage Add console and rolling file appenders to the log package logger.
     * @param logLevel String with requested priority for drV6Tools application.
     * @param logUsers String with users whose messages are logged.
     * @throws drApplicationException
     */
	public static void startLogger(String logLevel, String logUsers) throws drApplicationException {
		// Each call adds new appenders without removing old ones, so calling this twice duplicates
		// every log line unless resetLogConfiguration runs first.
		Appender fileAppender;
		Appender console;
		
		// The level and users are stored before the appenders are built, so the getters report
		// them even if building fails.
		getLogUtil().setLogLevel(logLevel);
		getLogUtil().setLogUsers(logUsers);
		
		// An unknown or null level string leaves ALL, so everything is logged.
		Level loggingLevel = Level.ALL;

		// %X{USER} prints the MDC user set by setContextUser, which is also the value the filter
		// checks.
		String PATTERN = "%X{USER} %d{HH:mm:ss} %-5p - %m (%c{1}:%L) %n";

		// Log lines pass only when their MDC USER is contained in logUsers, or when logUsers is
		// "All".
		getLogUtil().getLogFilter().setKeyToMatch("USER");
		getLogUtil().getLogFilter().setValueToMatch(logUsers);
		// "false" means matching events are accepted and the rest denied.
		getLogUtil().getLogFilter().setDenyOnMatch("false");
		
		console = new ConsoleAppender();
		console.setName("ConsoleLogger");
		((ConsoleAppender)console).setLayout(new PatternLayout(PATTERN));
		((ConsoleAppender)console).activateOptions();
		
		console.addFilter(getLogUtil().getLogFilter());

		try {
			// Fails if no log file path has been set; the IOException is wrapped so callers see
			// one exception type.
			fileAppender = new RollingFileAppender(new PatternLayout(PATTERN),
					getLogUtil().getLogFilePath());
		} catch (IOException e) {
			throw new drApplicationException("Failed to initialise file appender. Error:" + e.getMessage(), e);
		}
		
		((RollingFileAppender)fileAppender).setMaxFileSize("1MB");
		// Appenders are named so they can be found or removed by name later.
		fileAppender.setName("FileLogger");
		((RollingFileAppender)fileAppender).setEncoding("UTF-8");
		((RollingFileAppender)fileAppender).activateOptions();
		
		// Without this filter the file would take every user's messages.
		fileAppender.addFilter(getLogUtil().getLogFilter());
		
		// Matching ignores case, for example "warn" works as well as "WARN".
		if ("DEBUG".equalsIgnoreCase(logLevel)) {
			loggingLevel = Level.DEBUG;
		} else if ("ERROR".equalsIgnoreCase(logLevel)) {
			loggingLevel = Level.ERROR;
		} else if ("FATAL".equalsIgnoreCase(logLevel)) {
			loggingLevel = Level.FATAL;
		} else if ("INFO".equalsIgnoreCase(logLevel)) {
			loggingLevel = Level.INFO;
		} else if ("TRACE".equalsIgnoreCase(logLevel)) {
			loggingLevel = Level.TRACE;
		} else if ("WARN".equalsIgnoreCase(logLevel)) {
			loggingLevel = Level.WARN;
		} else if ("OFF".equalsIgnoreCase(logLevel)) {
			loggingLevel = Level.OFF;
		}


        // Only the package logger is configured; loggers built by drLoggerFactory sit under it and
        // inherit these appenders.
        String logPackage = drLoggerUtil.getLogPackageName();
		Logger.getLogger(logPackage).addAppender(console);
		Logger.getLogger(logPackage).setLevel(loggingLevel);
		Logger.getLogger(logPackage).addAppender(fileAppender);
	}

    /**************************************************************************************************
     *
     * createEmptyLogFile
     * @filter on
     * @note Create the log file's folders and write an empty log file.
     * @usage Used for when log file does not yet exist.
     */
	public static void createEmptyLogFile() {
		// Does nothing when no path is set.
		String filePath = getLogUtil().getLogFilePath();
		if (filePath != null && !filePath.isEmpty()) {
			File logFile = new File(filePath);
			if (!logFile.exists()) {
				// getParentFile returns null for a bare file name, which needs no folder.
				if (logFile.getParentFile() != null) {
					logFile.getParentFile().mkdirs();
				}
			}
			
			PrintWriter writer;
			try {
				// Opening the writer creates the file, or truncates it to zero length if it
				// already exists.
				writer = new PrintWriter(logFile);
				writer.print("");
				writer.close();
			} catch (IOException e) {
                // Only a message is printed; the method does not rethrow, so startLogger may still
                // fail later on the same path.
                System.out.println("Problem with debug log file location. Error: " + e.getMessage());
			}
		}
	}

    /**************************************************************************************************
     *
     * resetLogConfiguration
     * @filter on
     * @note Reset the log4j configuration of the log package logger's repository.
     */
	public static void resetLogConfiguration() {
        // resetConfiguration clears appenders and levels in the whole repository, not just this
        // package logger.
        String logPackage = drLoggerUtil.getLogPackageName();
		Logger log = Logger.getLogger(logPackage);
		if (log != null) {
            LoggerRepository logRepo = log.getLoggerRepository();
            if (logRepo != null) {
                logRepo.resetConfiguration();
            }
		}
	}

	/**
	 * True when the package logger already has at least one appender, a sign that startLogger or
	 * another configuration already ran.
	 */
	public static boolean checkExistingLogConfiguration() {
		boolean log4jInitialised = false;
        String logPackage = drLoggerUtil.getLogPackageName();
		// log4j never returns null here, so this check always passes.
		Logger log = Logger.getLogger(logPackage);
		if (log != null) {
			Enumeration enumExistingAppenders = log.getAllAppenders();
			if (enumExistingAppenders != null && enumExistingAppenders.hasMoreElements()) {
				log4jInitialised = true;
			}
		}
		
		return log4jInitialised;
	}

    /**************************************************************************************************
     *
     * setContextUser
     * @filter on
     * @note Prepare for filtering messages based on user that originated message
     * @param context 3dexperience context object representing user on this call
     */
	public static void setContextUser(Context context) {
		// A disconnected or null context leaves the MDC user untouched.
		if (context != null && context.isConnected()) {
			String contextUser = context.getUser();
			setContextUser(contextUser);
		}
	}

    /**************************************************************************************************
     *
     * setContextUser
     * @filter on
     * @note Prepare for filtering messages based on user that originated message
     * @usage Used from MDC request.
     * @param contextUser String with user name exercising this call.
     */
	public static void setContextUser(String contextUser) {
		// Null is skipped; a skipped user keeps any earlier MDC value on this thread.
		if (contextUser != null && !"User Agent".equals(contextUser)) { //The "User Agent" user is not put into the MDC.
			// MDC values are per thread, so removeContextUser should run when the request ends or
			// a pooled thread keeps the old user.
			MDC.put("USER", contextUser);
		}
	}

    public static drLoggerUtil getLogUtil() {
		return logUtil;
	}

	public static String getContextUser() {
		return (String)MDC.get("USER");
	}

	public static void removeContextUser() {
		MDC.remove("USER");
	}

    /**************************************************************************************************
     * setLogPackageName
     *
     * @filter on
     * @note Sets the base package name used for loggers.
     * @usage Change this is the app is moved to another pkg structure
     * @param logPackageName the new package name
     */
    public static void setLogPackageName(final String logPackageName) {
        // Loggers already obtained keep their old names; only later getLogger calls and
        // startLogger use the new package.
        drLoggerUtil.logPackageName = logPackageName;
    }

    /**************************************************************************************************
     * getLogPackageName
     *
     * @filter on
     * @note Gets the current log package setting
     * @usage Used during log initialisation and to log class names properly
     * @return the logPackageName
     */
    public static String getLogPackageName() {
        return logPackageName;
    }

    /**************************************************************************************************
     * setLogFilePath
     *
     * @filter on
     * @note Sets the current log path setting
     * @param logFilePath
     */
    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    /**************************************************************************************************
     * getLogFilePath
     *
     * @filter on
     * @note Gets the current log path setting
     * @usage Used during log initialisation
     * @return logFilePath
     */
    public String getLogFilePath() {
        return logFilePath;
    }

    /**************************************************************************************************
     * setLogLevel
     *
     * @filter on
     * @note Sets the current log level setting
     * @param logLevel
     */
    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    /**************************************************************************************************
     * getLogLevel
     *
     * @filter on
     * @note Gets the current log level setting
     * @return logLevel
     */
    public String getLogLevel() {
        return logLevel;
    }

    /**************************************************************************************************
     * setLogUsers
     *
     * @filter on
     * @note Sets the current log users setting
     * @param logUsers
     */
    public void setLogUsers(String logUsers) {
        this.logUsers = logUsers;
    }

    /**************************************************************************************************
     * getLogUsers
     *
     * @filter on
     * @note Gets the current log users setting
     * @return logUsers
     */
    public String getLogUsers() {
        return logUsers;
    }

    /**************************************************************************************************
     * getApplicationName
     *
     * @filter on
     * @note Gets the application name
     * @return applicationName
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**************************************************************************************************
     * setApplicationName
     *
     * @filter on
     * @note Sets the application name
     * @param applicationName
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**************************************************************************************************
     * getLogFilter
     *
     * @filter on
     * @note Gets the "global" filter to use for selecting appenders.
     * @usage This should developers "their" messages to display but no "noise" for other devs.
     * @return logFilter drMDCFilter object with appropriate values set.
     */
    private drMDCFilter getLogFilter() {
        return logFilter;
    }

}
