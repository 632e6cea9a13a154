package com.hp.ocs.diameter.message;

/**
 * Unsigned32: 4 octets, big-endian. The value is held in an int, so values above 0x7FFFFFFF read
 * as negative.
 */
public class AVP_Unsigned32 extends AVP {

    public AVP_Unsigned32(AVP avp) {
	super(avp);
    }

    public AVP_Unsigned32(int code, int value) {
	this(code, 0, value);
    }

    public AVP_Unsigned32(int code, int vendorId, int value) {
	super(code, vendorId, int2byte(value));
    }

    public int queryValue() throws InvalidAVPLengthException {
	checkPayloadSize(4, "Unsigned32");
	return PackUtils.unpack32(_payload, 0);
    }

    public static byte[] int2byte(int value) {
	return PackUtils.pack32(value);
    }
}
