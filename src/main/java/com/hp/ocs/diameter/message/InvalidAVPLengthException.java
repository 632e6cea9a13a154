/*
 * Carries an AVP whose length did not fit, plus a caller's note, and turns both into a readable
 * message that ends in a hex dump of the AVP's payload.
 */
package com.hp.ocs.diameter.message;

public class InvalidAVPLengthException extends Exception
{
	public InvalidAVPLengthException(AVP avp, String comment)
	{
		this.avp = new AVP(avp);
		_comment = comment;
	}
	public AVP avp;
	private String _comment;
	@Override
	public String getMessage()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Invalid AVP(").append(avp.vendorID());
		sb.append('-').append(avp.code());
		sb.append(") actually payload length(").append(avp.queryPayloadSize());
		sb.append(").\n");
		sb.append(_comment).append(".\n");
		sb.append("Please check your message's format. AVP payload(not include header):\n");
		byte[] buf = avp.queryPayload();
		// The whole payload is dumped after the line naming vendor, code and payload size.
		PackUtils.hexDump(sb, buf, 0, buf.length);
		
		return sb.toString();
	}
	
	@Override
	public String toString()
	{
		return getMessage();
	}
}
