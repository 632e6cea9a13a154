package com.hp.siu.logging;

/**
 * Stand-in for com.hp.siu.logging.Logger, the logger of the usage-mediation host, which no package
 * registry serves. Only the members this code calls; records go to java.util.logging under the
 * same name. The message catalog is not read.
 */
public class Logger {

	private final java.util.logging.Logger _logger;

	private Logger(java.util.logging.Logger logger) {
		_logger = logger;
	}

	public static Logger getLogger(String name, String catalog) {
		return new Logger(java.util.logging.Logger.getLogger(name));
	}

	public boolean isLoggable(Level level) {
		return _logger.isLoggable(level);
	}

	public void logDebug4(String msg) {
		_logger.log(Level.DEBUG4, msg);
	}
}
