package com.hp.ocs.diameter.message;

import java.util.ArrayList;

/**
 * Grouped: the data is a run of complete AVPs, each with its padding.
 */
public class AVP_Grouped extends AVP {

    /**
     * @throws InvalidAVPLengthException when the data does not split into whole AVPs
     */
    public AVP_Grouped(AVP avp) throws InvalidAVPLengthException {
	super(avp);
	if (split(_payload) == null)
	    throw new InvalidAVPLengthException(this, "Grouped data does not split into AVPs");
    }

    public AVP_Grouped(int code, AVP[] avps) {
	this(code, 0, avps);
    }

    public AVP_Grouped(int code, int vendorId, AVP[] avps) {
	super(code, vendorId, avps2byte(avps));
    }

    /**
     * @return new AVP objects decoded from the current data, so changing them leaves this AVP as
     *         it is; an empty array when the data does not split into AVPs
     */
    public AVP[] queryAVPs() {
	AVP[] avps = split(_payload);
	return avps == null ? new AVP[0] : avps;
    }

    /**
     * @return the first member with this code and vendor id, or null
     */
    public AVP find(int code, int vendorId) {
	for (AVP avp : queryAVPs()) {
	    if (avp.code() == code && avp.vendorID() == vendorId)
		return avp;
	}
	return null;
    }

    public static byte[] avps2byte(AVP[] avps) {
	int size = 0;
	for (AVP avp : avps)
	    size += avp.encodeSize();
	byte[] data = new byte[size];
	int pos = 0;
	for (AVP avp : avps)
	    pos += avp.encode(data, pos);
	return data;
    }

    private static AVP[] split(byte[] data) {
	ArrayList<AVP> avps = new ArrayList<AVP>();
	int offset = 0;
	while (offset < data.length) {
	    int size = AVP.decodeSize(data, offset, data.length - offset);
	    if (size == 0 || size > data.length - offset)
		return null;
	    AVP avp = new AVP();
	    if (!avp.decode(data, offset, size))
		return null;
	    avps.add(avp);
	    offset += size;
	}
	return avps.toArray(new AVP[avps.size()]);
    }
}
