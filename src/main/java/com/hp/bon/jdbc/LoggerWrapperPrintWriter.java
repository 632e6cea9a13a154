package com.hp.bon.jdbc;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A PrintWriter whose text goes, line by line, to a java.util.logging Logger at level INFO.
 * Text without a line end is held until the next line end or flush.
 */
public class LoggerWrapperPrintWriter extends PrintWriter {

	public LoggerWrapperPrintWriter(final Logger logger) {
		super(new Writer() {
			private final StringBuilder _line = new StringBuilder();

			public synchronized void write(char[] cbuf, int off, int len) {
				for (int i = off; i < off + len; i++) {
					char c = cbuf[i];
					if (c == '\n') {
						logLine();
					} else if (c != '\r') {
						_line.append(c);
					}
				}
			}

			public synchronized void flush() {
				if (_line.length() > 0)
					logLine();
			}

			public void close() {
				flush();
			}

			private void logLine() {
				logger.log(Level.INFO, _line.toString());
				_line.setLength(0);
			}
		}, true);
	}
}
