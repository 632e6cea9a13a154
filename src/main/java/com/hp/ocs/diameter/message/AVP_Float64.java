/*
 * Float64 AVP that moves the double's IEEE bits through the 64-bit pack helpers. Infinities and
 * negative zero round-trip exactly, but every NaN is written as the canonical NaN pattern by
 * doubleToLongBits.
 */
package com.hp.ocs.diameter.message;

/**
 * Float64: an IEEE 754 double, 8 octets, big-endian.
 */
public class AVP_Float64 extends AVP {

    public AVP_Float64(AVP avp) {
	super(avp);
    }

    public AVP_Float64(int code, int vendorId, double value) {
	super(code, vendorId, double2byte(value));
    }

    /**
     * Throws before any octet is read unless the data is exactly 8 octets.
     */
    public double queryValue() throws InvalidAVPLengthException {
	checkPayloadSize(8, "Float64");
	return Double.longBitsToDouble(PackUtils.unpack64(_payload, 0));
    }

    public static byte[] double2byte(double value) {
	return PackUtils.pack64(Double.doubleToLongBits(value));
    }
}
