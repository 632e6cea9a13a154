/*
 * Integer32 AVP whose value passes unchanged through the 32-bit pack helpers. For example, -1 is
 * written as four 0xFF octets and reads back as -1.
 */
package com.hp.ocs.diameter.message;

/**
 * Integer32: 4 octets, big-endian, two's complement.
 */
public class AVP_Integer32 extends AVP {

    public AVP_Integer32(AVP avp) {
	super(avp);
    }

    public AVP_Integer32(int code, int vendorId, int value) {
	super(code, vendorId, int2byte(value));
    }

    /**
     * A length other than 4 throws before any octet is read.
     */
    public int queryValue() throws InvalidAVPLengthException {
	checkPayloadSize(4, "Integer32");
	return PackUtils.unpack32(_payload, 0);
    }

    public static byte[] int2byte(int value) {
	return PackUtils.pack32(value);
    }
}
