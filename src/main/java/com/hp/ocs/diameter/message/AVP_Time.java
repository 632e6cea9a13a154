package com.hp.ocs.diameter.message;

import java.util.Date;

/**
 * Time: 4 octets holding the seconds since 1900-01-01 00:00 UTC (NTP), wrapped to 32 bits as in
 * Message.updateAVP_Time.
 */
public class AVP_Time extends AVP {

    /** seconds from 1900 to 1970 */
    private final static long SECONDS_1900_TO_1970 = 2208988800L;

    public AVP_Time(AVP avp) {
	super(avp);
    }

    public AVP_Time(int code, int vendorId, Date date) {
	super(code, vendorId, PackUtils.pack32((int) (date.getTime() / 1000 + SECONDS_1900_TO_1970)));
    }

    public int querySecondsSince1970() throws InvalidAVPLengthException {
	checkPayloadSize(4, "Time");
	return (int) ((PackUtils.unpack32(_payload, 0) & 0xffffffffL) - SECONDS_1900_TO_1970);
    }

    /**
     * @throws IllegalStateException when the data is not 4 octets
     */
    public Date queryDate() {
	if (_payload.length != 4)
	    throw new IllegalStateException(new InvalidAVPLengthException(this, "Time data must be 4 octets").getMessage());
	return new Date(((PackUtils.unpack32(_payload, 0) & 0xffffffffL) - SECONDS_1900_TO_1970) * 1000);
    }
}
