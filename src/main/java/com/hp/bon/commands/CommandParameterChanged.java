package com.hp.bon.commands;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used for mark the method as the parameter changed
 * 
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandParameterChanged {
	/**
	 * Joined with name as "group/name" to form the key the method is registered under.
	 */
	String group();

	String name();

}
