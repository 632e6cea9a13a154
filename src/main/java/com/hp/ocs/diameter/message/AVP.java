package com.hp.ocs.diameter.message;

/**
 * One AVP as on the wire (RFC 6733 section 4.1): code (32 bits), flags (8 bits: V 0x80, M 0x40,
 * P 0x20 and five reserved bits), length (24 bits, header and data without the padding), the
 * vendor id (32 bits, present only when V is set), the data, then zero octets up to a multiple of
 * 4. The subclasses read and write the data of one data format.
 */
public class AVP {

    public final static int AVP_FLAG_VENDOR = 0x80;
    public final static int AVP_FLAG_MANDATORY = 0x40;
    public final static int AVP_FLAG_PRIVATE = 0x20;

    private int _code;
    private int _flags;
    private int _vendorId;
    /** the data, without header and padding */
    byte[] _payload;

    public AVP() {
	_payload = new byte[0];
    }

    /**
     * The data is copied too, so a later change to one leaves the other as it was.
     */
    public AVP(AVP avp) {
	_code = avp._code;
	_flags = avp._flags;
	_vendorId = avp._vendorId;
	_payload = avp._payload.clone();
    }

    /**
     * The V flag is set when vendorId is not 0.
     */
    public AVP(int code, int vendorId, byte[] payload) {
	_code = code;
	_vendorId = vendorId;
	if (vendorId != 0)
	    _flags = AVP_FLAG_VENDOR;
	_payload = payload;
    }

    private int headerSize() {
	return isVendorSpecific() ? 12 : 8;
    }

    /**
     * @return the size of the AVP at offset including its padding (read from its length field),
     *         or 0 when fewer than 8 octets are available. The result may be larger than
     *         bytesAvailable.
     */
    public static int decodeSize(byte[] buf, int offset, int bytesAvailable) {
	if (bytesAvailable < 8)
	    return 0;
	return ((PackUtils.unpack32(buf, offset + 4) & 0xffffff) + 3) & ~3;
    }

    /**
     * Reads the AVP at offset; size is the room it may take (see decodeSize). The flags are kept
     * as they are, reserved bits included. The header is read even when false is returned, so
     * the AVP can still be named in a Failed-AVP.
     * 
     * @return false when the length field is shorter than the header or longer than size
     */
    public boolean decode(byte[] buf, int offset, int size) {
	if (buf.length - offset < 8)
	    return false;
	_code = PackUtils.unpack32(buf, offset);
	_flags = PackUtils.unpack8(buf, offset + 4) & 0xff;
	int length = PackUtils.unpack32(buf, offset + 4) & 0xffffff;
	int header = headerSize();
	if (header > size)
	    return false;
	_vendorId = isVendorSpecific() ? PackUtils.unpack32(buf, offset + 8) : 0;
	if (length < header || length > size)
	    return false;
	_payload = new byte[length - header];
	System.arraycopy(buf, offset + header, _payload, 0, _payload.length);
	return true;
    }

    public int encodeSize() {
	return (headerSize() + _payload.length + 3) & ~3;
    }

    /**
     * @return the octets written, encodeSize()
     */
    public int encode(byte[] buf, int offset) {
	int header = headerSize();
	int length = header + _payload.length;
	PackUtils.pack32(buf, offset, _code);
	// The flags replace the top byte of the 24-bit length, as in MessageHeader.
	PackUtils.pack32(buf, offset + 4, length);
	PackUtils.pack8(buf, offset + 4, (byte) _flags);
	if (isVendorSpecific())
	    PackUtils.pack32(buf, offset + 8, _vendorId);
	System.arraycopy(_payload, 0, buf, offset + header, _payload.length);
	int size = encodeSize();
	for (int i = length; i < size; i++)
	    buf[offset + i] = 0;
	return size;
    }

    public int code() {
	return _code;
    }

    /**
     * @return 0 for an AVP without the V flag
     */
    public int vendorID() {
	return _vendorId;
    }

    public int getFlags() {
	return _flags;
    }

    public boolean isVendorSpecific() {
	return (_flags & AVP_FLAG_VENDOR) != 0;
    }

    public boolean isMandatory() {
	return (_flags & AVP_FLAG_MANDATORY) != 0;
    }

    public boolean isPrivate() {
	return (_flags & AVP_FLAG_PRIVATE) != 0;
    }

    public void setMandatory(boolean mandatory) {
	if (mandatory)
	    _flags |= AVP_FLAG_MANDATORY;
	else
	    _flags &= ~AVP_FLAG_MANDATORY;
    }

    /**
     * @return a copy of the data, without header and padding
     */
    public byte[] queryPayload() {
	return _payload.clone();
    }

    public int queryPayloadSize() {
	return _payload.length;
    }

    public void setPayload(byte[] payload) {
	_payload = payload;
    }

    /**
     * Throws InvalidAVPLengthException unless the data is exactly size octets.
     */
    void checkPayloadSize(int size, String type) throws InvalidAVPLengthException {
	if (_payload.length != size)
	    throw new InvalidAVPLengthException(this, type + " data must be " + size + " octets");
    }
}
