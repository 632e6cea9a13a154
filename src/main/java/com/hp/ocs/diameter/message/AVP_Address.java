package com.hp.ocs.diameter.message;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address: a 2-octet address family (IANA: 1 IPv4, 2 IPv6) followed by the address octets, so the
 * data is 6 octets for IPv4 and 18 for IPv6.
 */
public class AVP_Address extends AVP {

    public AVP_Address(AVP avp) {
	super(avp);
    }

    public AVP_Address(int code, InetAddress address) {
	this(code, 0, address);
    }

    public AVP_Address(int code, int vendorId, InetAddress address) {
	super(code, vendorId, InetAddress2byte(address));
    }

    /**
     * @throws InvalidAddressTypeException for a family other than IPv4 and IPv6
     * @throws InvalidAVPLengthException when the octets do not fit the family
     */
    public InetAddress queryAddress() throws InvalidAddressTypeException, InvalidAVPLengthException {
	if (_payload.length < 2)
	    throw new InvalidAVPLengthException(this, "Address data must hold a 2-octet address family");
	int family = PackUtils.unpack16(_payload, 0);
	if (family != 1 && family != 2)
	    throw new InvalidAddressTypeException(this);
	checkPayloadSize(family == 1 ? 6 : 18, "Address");
	byte[] address = new byte[_payload.length - 2];
	System.arraycopy(_payload, 2, address, 0, address.length);
	try {
	    return InetAddress.getByAddress(address);
	} catch (UnknownHostException e) {
	    // not reached: the length is 4 or 16
	    throw new InvalidAddressTypeException(this);
	}
    }

    public static byte[] InetAddress2byte(InetAddress address) {
	byte[] raw = address.getAddress();
	byte[] data = new byte[2 + raw.length];
	PackUtils.pack16(data, 0, (address instanceof Inet4Address) ? 1 : 2);
	System.arraycopy(raw, 0, data, 2, raw.length);
	return data;
    }
}
