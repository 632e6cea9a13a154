/*
 * Integer64 AVP whose value passes unchanged through the 64-bit pack helpers. For example, -2 is
 * written as seven 0xFF octets followed by 0xFE.
 */
package com.hp.ocs.diameter.message;

/**
 * Integer64: 8 octets, big-endian, two's complement.
 */
public class AVP_Integer64 extends AVP {

    public AVP_Integer64(AVP avp) {
	super(avp);
    }

    public AVP_Integer64(int code, int vendorId, long value) {
	super(code, vendorId, long2byte(value));
    }

    /**
     * A length other than 8 throws before any octet is read.
     */
    public long queryValue() throws InvalidAVPLengthException {
	checkPayloadSize(8, "Integer64");
	return PackUtils.unpack64(_payload, 0);
    }

    public static byte[] long2byte(long value) {
	return PackUtils.pack64(value);
    }
}
