package com.valrevex.drv6tools.debug;

import org.apache.log4j.Logger;

/**************************************************************************************************
 *
 * drLoggerFactory
 * @filter on
 * @note Generate custom logger to supply back to 3dexperience calling function.
 * @usage For every invocation of drLogger.getFactory().getLogger() this class will be used to determine which logger to provide.
 */
public class drLoggerFactory {

    /**************************************************************************************************
     *
     * getLogger
     * @filter on
     * @note Get the logger for the base log package.
     * @usage Prefer the getLogger overloads that take a parameter, so the logging source is identifiable.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
    protected Logger getLogger() {
        // An empty name resolves to the bare log package logger.
        return getLogger("");
    }

    /**
     * @filter on
     * @note Get a logger for the given object; falls back to the base logger for null.
     * @param obj Object to use to generate class name for logging of source.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
    protected Logger getLogger(Object obj) {
        // Null falls back to the base logger, so callers in static code can pass nothing.
        if (obj != null) {
            return getLogger(obj.getClass());
        }

        return getLogger();
    }

    /**************************************************************************************************
     *
     * getLogger
     * @filter on
     * @note Get a logger for the given class.
     * @param clazz Class to use to generate class name for logging of source.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
    protected Logger getLogger(Class clazz) {
        // Uses the fully qualified class name, which usually already starts with the package name
        // and so is not prefixed again.
        return getLogger(clazz.getName());
    }

    /**************************************************************************************************
     *
     * getLogger
     * @filter on
     * @note Get a logger for the given name, prefixed with the log package name if not already under it.
     * @param name String to use as the end of the class name for logging of source.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
    protected Logger getLogger(String name) {
        // Null and empty names both map to the package logger itself.
        if (name == null || name.isEmpty()) {
            name = drLoggerUtil.getLogPackageName();
        } else {
            // This is a plain prefix test, so a name like "com.valrevexX" also counts as inside
            // the package.
            if (!name.startsWith(drLoggerUtil.getLogPackageName())) {
                // For example "Foo" becomes "com.valrevex.Foo" with the default package name,
                // placing it under the package logger and its appenders.
                name = drLoggerUtil.getLogPackageName() + "." + name;
            }
        }

        // log4j returns the same Logger for the same name, so repeat calls share one instance.
        return Logger.getLogger(name);
    }

}
