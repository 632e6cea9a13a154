package com.hp.ocs.diameter.message;

import java.nio.charset.Charset;

/**
 * OctetString: any octets. Text is written and read as UTF-8, so an identity written as a
 * UTF8String reads back the same here.
 */
public class AVP_OctetString extends AVP {

    private final static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Callers hand in msg.find(...) directly; for a missing (null) AVP queryValueAsString gives
     * null.
     */
    public AVP_OctetString(AVP avp) {
	super(avp == null ? new AVP() : avp);
	if (avp == null)
	    _payload = null;
    }

    public AVP_OctetString(int code, String value) {
	this(code, 0, value);
    }

    public AVP_OctetString(int code, int vendorId, String value) {
	super(code, vendorId, string2byte(value));
    }

    public String queryValueAsString() {
	return _payload == null ? null : new String(_payload, UTF8);
    }

    public static byte[] string2byte(String value) {
	return value.getBytes(UTF8);
    }
}
