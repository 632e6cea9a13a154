/*
 * Holds a new AVP built from the AVP whose address type was rejected.
 */
package com.hp.ocs.diameter.message;

public class InvalidAddressTypeException extends Exception
{
	public InvalidAddressTypeException(AVP avp)
	{
		this.avp = new AVP(avp);
	}
	public AVP avp;
}
