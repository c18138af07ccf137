package com.valrevex.drv6tools.debug;

import org.apache.log4j.Logger;

/**************************************************************************************************
 *
 * drLogger
 * @filter on
 * @note Entry point for obtaining a logger with appropriate configuration for this webapp.
 * @usage To use the logger call the drLogger.getLogger().error(); or drLogger.getLogger().info();
 */
public class drLogger {

	/**
	 * Lazily created and not synchronized; one static factory serves every caller.
	 */
	private static drLoggerFactory factory;

    /**************************************************************************************************
     *
     * getFactory
     * @filter on
     * @note Grab or create the factory used to build loggers.
     * @usage Internal method used to get hold of the generic or overridden logger factory.
     */
	static drLoggerFactory getFactory() {
		// Two threads arriving together may each build a factory; the last assignment wins.
		if (factory == null) {
			factory = new drLoggerFactory();
		}

		// Returns whatever setFactory last stored, including null, which makes the getLogger calls
		// throw.
		return factory;
	}

    /**************************************************************************************************
     *
     * setFactory
     * @filter on
     * @note Overwrite the drLoggerFactory with a different factory.
     * @usage Configure certain code to use a different logger.
     * @param overrideFactory Factory to use on this use case.
     */
	public static void setFactory(drLoggerFactory overrideFactory) {
		// Replaces the factory for all later getLogger calls in the whole class loader, not just
		// the caller.
		factory = overrideFactory;
	}

    /**************************************************************************************************
     *
     * getLogger
     * @filter on
     * @note Get the logger for the base log package.
     * @usage Prefer the getLogger overloads that take a parameter, so the logging source is identifiable.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
    public static Logger getLogger() {
		// Each overload only delegates, so a subclass set through setFactory decides every logger
		// name.
		return getFactory().getLogger();
	}

    /**
     * @filter on
     * @note Get a logger for the given object.
     * @param obj Object to use to generate class name for logging of source.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
	public static Logger getLogger(Object obj) {
		// A null object is passed on; the default factory maps it to the base logger.
		return getFactory().getLogger(obj);
	}

    /**************************************************************************************************
     *
     * getLogger
     * @filter on
     * @note Get a logger for the given class.
     * @param clazz Class to use to generate class name for logging of source.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
    public static Logger getLogger(Class clazz) {
		// A null class is passed on; the default factory throws NullPointerException for it.
		return getFactory().getLogger(clazz);
	}

    /**************************************************************************************************
     *
     * getLogger
     * @filter on
     * @note Get a logger for the given name.
     * @param name String to use as the end of the class name for logging of source.
     * @return Logger returns a logger used for applying logging logic to a particular class, useful for specifying which classes are logging.
     */
	public static Logger getLogger(String name) {
		// The default factory prefixes the log package name unless it is already there.
		return getFactory().getLogger(name);
	}
}
