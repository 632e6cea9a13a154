/*
 * Holds the fixed 20-byte header of a message: version, flags, command code, application ID and
 * the hop-by-hop and end-to-end identifiers. encode writes and decode reads them in network byte
 * order. The version shares the first word with the 24-bit length, and the flags share the second
 * word with the 24-bit command code. The flag accessors test or change one bit each in the flags
 * byte. prepareResponse copies the routing fields from a request into a response header.
 */
package com.hp.ocs.diameter.message;

public class MessageHeader {

    private byte _version;
    private byte _commandFlags;
    private int _command_code;
    private int _application_id;
    private int _hop_by_hop_identifier;
    private int _end_to_end_identifier;
    /**
     * Set only by encode and decode. The copy constructor does not copy it, so a copy reports 0
     * until it is encoded.
     */
    private int _messageLength;

    /**
     * Masks within the flags byte, from the highest bit down: request, proxiable, error,
     * retransmit.
     */
    public final static byte COMMAND_FLAG_REQUEST_BIT = (byte) 0x80;
    public final static byte COMMAND_FLAG_PROXIABLE_BIT = (byte) 0x40;
    public final static byte COMMAND_FLAG_ERROR_BIT = (byte) 0x20;
    public final static byte COMMAND_FLAG_RETRANSMIT_BIT = (byte) 0x10;

    public boolean isRequest() {
	return (_commandFlags & COMMAND_FLAG_REQUEST_BIT) != 0;
    }

    public boolean isProxiable() {
	return (_commandFlags & COMMAND_FLAG_PROXIABLE_BIT) != 0;
    }

    public boolean isError() {
	return (_commandFlags & COMMAND_FLAG_ERROR_BIT) != 0;
    }

    public boolean isRetransmit() {
	return (_commandFlags & COMMAND_FLAG_RETRANSMIT_BIT) != 0;
    }

    public void setRequest(boolean req) {
	// Sets or clears only this bit. ~0x80 becomes ...7F as an int, and the compound assignment
	// narrows it back to a byte, leaving the other bits alone.
	if (req)
	    _commandFlags |= COMMAND_FLAG_REQUEST_BIT;
	else
	    _commandFlags &= (~COMMAND_FLAG_REQUEST_BIT);
    }

    public void setProxiable(boolean proxy) {
	if (proxy)
	    _commandFlags |= COMMAND_FLAG_PROXIABLE_BIT;
	else
	    _commandFlags &= (~COMMAND_FLAG_PROXIABLE_BIT);
    }

    public void setError(boolean error) {
	if (error)
	    _commandFlags |= COMMAND_FLAG_ERROR_BIT;
	else
	    _commandFlags &= (~COMMAND_FLAG_ERROR_BIT);
    }

    public void setRetransmit(boolean resend) {
	if (resend)
	    _commandFlags |= COMMAND_FLAG_RETRANSMIT_BIT;
	else
	    _commandFlags &= (~COMMAND_FLAG_RETRANSMIT_BIT);
    }

    MessageHeader() {
	// The version defaults to 1; all other fields, including the flags, start at zero.
	_version = 1;
    }

    MessageHeader(MessageHeader proto) {
	_version = proto._version;
	_commandFlags = proto._commandFlags;
	_command_code = proto._command_code;
	_application_id = proto._application_id;
	_hop_by_hop_identifier = proto._hop_by_hop_identifier;
	_end_to_end_identifier = proto._end_to_end_identifier;
    }

    int encodeSize() {
	return 20;
    }

    /**
     * The order of writes matters: pack32 writes the length into bytes 0-3, then pack8 overwrites
     * byte 0 with the version, so only the low 24 bits of len survive. For version 1 and length
     * 100 the bytes are 01 00 00 64. The command code and flags at offset 4 work the same way. The
     * return value is the number of bytes written.
     */
    int encode(byte[] out, int offset, int len) {
	_messageLength = len;
	PackUtils.pack32(out, offset, len);
	PackUtils.pack8(out, offset, _version);
	PackUtils.pack32(out, offset + 4, _command_code);

	PackUtils.pack8(out, offset + 4, _commandFlags);
	PackUtils.pack32(out, offset + 8, _application_id);
	PackUtils.pack32(out, offset + 12, _hop_by_hop_identifier);
	PackUtils.pack32(out, offset + 16, _end_to_end_identifier);
	return 20;
    }

    void decode(byte[] in, int offset) {
	_version = PackUtils.unpack8(in, offset);
	// The mask drops the version byte that shares this word; the same applies to the flags at
	// offset 4.
	_messageLength = PackUtils.unpack32(in, offset) & 0xffffff;

	_commandFlags = PackUtils.unpack8(in, offset + 4);
	_command_code = PackUtils.unpack32(in, offset + 4) & 0xffffff;

	_application_id = PackUtils.unpack32(in, offset + 8);
	_hop_by_hop_identifier = PackUtils.unpack32(in, offset + 12);
	_end_to_end_identifier = PackUtils.unpack32(in, offset + 16);
    }

    public void prepareResponse(MessageHeader request) {
	// Keeps only the P bit from the request and clears R, E and T. The version and length of this
	// header are left unchanged.
	_commandFlags = (byte) (request._commandFlags & COMMAND_FLAG_PROXIABLE_BIT);
	_command_code = request._command_code;
	_application_id = request._application_id;
	_hop_by_hop_identifier = request._hop_by_hop_identifier;
	_end_to_end_identifier = request._end_to_end_identifier;
    }

    public byte version() {
	return _version;
    }

    public int commandCode() {
	return _command_code;
    }

    public int applicationID() {
	return _application_id;
    }

    public int hopByHopID() {
	return _hop_by_hop_identifier;
    }

    public int messageLength() {
	return _messageLength;
    }

    public int endToEndID() {
	return _end_to_end_identifier;
    }

    public void setCommandCode(int commandType) {
	// The value is not masked; encode's flags write overwrites its top byte, so only the low 24
	// bits reach the output.
	_command_code = commandType;
    }

    public void setApplicationID(int applicationId) {
	_application_id = applicationId;
    }

    public void setHopByHopIdentifier(int hopId) {
	_hop_by_hop_identifier = hopId;
    }

    public void setEndToEndIdentifier(int endId) {
	_end_to_end_identifier = endId;
    }

    public byte getCommandFlags() {
	return _commandFlags;
    }

    @Override
    public String toString() {
	return ("MessageHeader[app=" + _application_id + ",cmd=" + _command_code
		+ " hop=" + _hop_by_hop_identifier + ",end="
		+ _end_to_end_identifier + "]");
    }
}
