/*
 * Checked exception with no members beyond those of Exception.
 */
package com.hp.ocs.diameter.node;

public class NotARequestException extends Exception {
}
