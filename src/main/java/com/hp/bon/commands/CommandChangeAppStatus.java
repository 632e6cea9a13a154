package com.hp.bon.commands;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used for mark the method as applicaiton status changed
 * 
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandChangeAppStatus {
	/**
	 * The status character this method handles; switchAppStatus looks the method up by this value.
	 */
	char value();

}
