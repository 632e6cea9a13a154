package com.hp.siu.logging;

/**
 * Stand-in for com.hp.siu.logging.Level of the usage-mediation host, which no package registry
 * serves. Only the level this code uses, mapped onto java.util.logging's FINEST.
 */
public class Level extends java.util.logging.Level {

	public static final Level DEBUG4 = new Level("DEBUG4", java.util.logging.Level.FINEST.intValue());

	protected Level(String name, int value) {
		super(name, value);
	}
}
