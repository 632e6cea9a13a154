/*
 * UTF8String AVP that converts between text and its UTF-8 octets with one shared charset, so the
 * data length counts octets, not characters. For example, "é" is stored as 2 octets.
 */
package com.hp.ocs.diameter.message;

import java.nio.charset.Charset;

/**
 * UTF8String: the UTF-8 octets of the text, without terminator.
 */
public class AVP_UTF8String extends AVP {

    private final static Charset UTF8 = Charset.forName("UTF-8");

    public AVP_UTF8String(AVP avp) {
	super(avp);
    }

    public AVP_UTF8String(int code, String value) {
	this(code, 0, value);
    }

    public AVP_UTF8String(int code, int vendorId, String value) {
	super(code, vendorId, string2byte(value));
    }

    /**
     * Unlike the numeric types, there is no length check. Malformed UTF-8 does not throw but is
     * decoded with replacement characters by the String constructor.
     */
    public String queryValue() {
	return new String(_payload, UTF8);
    }

    public static byte[] string2byte(String value) {
	return value.getBytes(UTF8);
    }
}
