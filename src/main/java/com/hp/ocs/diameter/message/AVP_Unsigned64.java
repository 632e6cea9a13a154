package com.hp.ocs.diameter.message;

/**
 * Unsigned64: 8 octets, big-endian. The value is held in a long, so values above
 * 0x7FFFFFFFFFFFFFFF read as negative.
 */
public class AVP_Unsigned64 extends AVP {

    public AVP_Unsigned64(AVP avp) {
	super(avp);
    }

    public AVP_Unsigned64(int code, int vendorId, long value) {
	super(code, vendorId, long2byte(value));
    }

    public long queryValue() throws InvalidAVPLengthException {
	checkPayloadSize(8, "Unsigned64");
	return PackUtils.unpack64(_payload, 0);
    }

    public static byte[] long2byte(long value) {
	return PackUtils.pack64(value);
    }
}
