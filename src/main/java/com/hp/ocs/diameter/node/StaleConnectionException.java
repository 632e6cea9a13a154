/*
 * A checked exception that carries nothing beyond what Exception provides.
 */
package com.hp.ocs.diameter.node;

public class StaleConnectionException extends Exception {

}
