/*
 * Float32 AVP that moves the float's IEEE bits through the 32-bit pack helpers. Infinities and
 * negative zero round-trip exactly, but every NaN is written as the canonical NaN pattern by
 * floatToIntBits.
 */
package com.hp.ocs.diameter.message;

/**
 * Float32: an IEEE 754 single, 4 octets, big-endian.
 */
public class AVP_Float32 extends AVP {

    public AVP_Float32(AVP avp) {
	super(avp);
    }

    public AVP_Float32(int code, int vendorId, float value) {
	super(code, vendorId, float2byte(value));
    }

    /**
     * Throws before any octet is read unless the data is exactly 4 octets.
     */
    public float queryValue() throws InvalidAVPLengthException {
	checkPayloadSize(4, "Float32");
	return Float.intBitsToFloat(PackUtils.unpack32(_payload, 0));
    }

    public static byte[] float2byte(float value) {
	return PackUtils.pack32(Float.floatToIntBits(value));
    }
}
