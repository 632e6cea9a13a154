/*
 * Round-trip and edge-case tests for the Diameter message and AVP codec. A credit-control request
 * is built from typed AVP wrappers, sized with encodeSize, encoded into a byte array and decoded
 * back. Decoding runs in two phases: decode reads the message, and tryDecodeAVPs then parses its
 * AVPs. Typed wrappers such as AVP_Unsigned32 re-read the payload of a generic AVP. Other tests
 * feed hand-built octets to check result codes, Failed-AVP contents, padding, flag bits,
 * payload-length checks and data-format conversions.
 */
package com.hp.ocs.diameter.message;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Date;

import org.junit.Test;

import com.hp.ocs.diameter.message.Message.DecodeStatus;

public class MessageTest {

	/**
	 * Builds a request whose AVPs cover every typed wrapper the round-trip test reads back, in a
	 * fixed order of 14 AVPs. The order matters because the test picks the two Address AVPs by
	 * list position.
	 */
	static Message creditControlRequest() throws Exception {
		Message m = new Message();
		m.header().setApplicationID(4);
		m.header().setCommandCode(272);
		m.header().setRequest(true);
		m.header().setProxiable(true);
		m.header().setHopByHopIdentifier(0x11223344);
		// -2 sets every bit but the lowest, so the decoded value checks that the full signed
		// 32-bit field survives.
		m.header().setEndToEndIdentifier(-2);
		m.add(new AVP_UTF8String(263, "client.example.net;1;1"));
		m.add(new AVP_OctetString(264, "client.example.net"));
		m.add(new AVP_OctetString(296, "example.net"));
		m.add(new AVP_OctetString(283, "example.net"));
		m.add(new AVP_Unsigned32(258, 4));
		m.add(new AVP_Unsigned32(416, 1));
		m.add(new AVP_Unsigned32(415, 0));
		// 1700000000000 ms is exactly 1700000000 s, so the whole-second Time encoding loses
		// nothing and the decoded Date compares equal.
		m.add(new AVP_Time(55, 0, new Date(1700000000000L)));
		m.add(new AVP_Grouped(443, new AVP[] { new AVP_Unsigned32(450, 0),
				new AVP_UTF8String(444, "491701234567") }));
		m.add(new AVP_Address(257, InetAddress.getByName("192.0.2.7")));
		m.add(new AVP_Address(257, InetAddress.getByName("2001:db8::7")));
		// The three-argument constructors take code, vendor ID and value; 10415 makes this AVP
		// vendor-specific, so the round trip also covers the vendor-ID field.
		m.add(new AVP_Float64(1001, 10415, 2.75));
		m.add(new AVP_Integer64(447, 0, -5000000000L));
		// 0xFFFFFFFFFF needs 40 bits, which checks that the upper half of the 64-bit field is
		// written and read back.
		m.add(new AVP_Unsigned64(412, 0, 0xFFFFFFFFFFL));
		return m;
	}

	/**
	 * The buffer is sized by encodeSize, so encodeSize must count padding exactly or encode would
	 * overrun or leave trailing zeros.
	 */
	static byte[] encode(Message m) {
		byte[] buf = new byte[m.encodeSize()];
		m.encode(buf);
		return buf;
	}

	/**
	 * The length passed to decode comes from the message's own header via decodeSize; this only
	 * parses the message, and AVPs are parsed later by tryDecodeAVPs.
	 */
	static Message decode(byte[] buf) {
		Message d = new Message();
		assertEquals(DecodeStatus.decoded, d.decode(buf, 0, Message.decodeSize(buf, 0)));
		return d;
	}

	@Test
	public void creditControlRequestRoundTrip() throws Exception {
		byte[] buf = encode(creditControlRequest());
		// decodeSize reads the length field in the header, so it must equal the octets that encode
		// wrote.
		assertEquals(buf.length, Message.decodeSize(buf, 0));
		Message d = decode(buf);
		assertEquals(DecodeStatus.decoded, d.tryDecodeAVPs());
		assertEquals(1, d.header().version());
		assertEquals(4, d.header().applicationID());
		assertEquals(272, d.header().commandCode());
		assertTrue(d.header().isRequest() && d.header().isProxiable());
		assertFalse(d.header().isError() || d.header().isRetransmit());
		assertEquals(0x11223344, d.header().hopByHopID());
		assertEquals(-2, d.header().endToEndID());
		// 14 is the count of add calls in creditControlRequest; the Grouped AVP counts once,
		// because its members stay inside it.
		assertEquals(14, d.size());

		assertEquals("client.example.net;1;1", new AVP_UTF8String(d.find(263)).queryValue());
		assertEquals("client.example.net", new AVP_OctetString(d.find(264)).queryValueAsString());
		assertEquals("example.net", new AVP_OctetString(d.find(283)).queryValueAsString());
		assertEquals(4, new AVP_Unsigned32(d.find(258)).queryValue());
		assertEquals(1, new AVP_Unsigned32(d.find(416)).queryValue());
		assertEquals(0, new AVP_Unsigned32(d.find(415)).queryValue());
		assertEquals(new Date(1700000000000L), new AVP_Time(d.find(55)).queryDate());
		assertEquals(1700000000, new AVP_Time(d.find(55)).querySecondsSince1970());
		AVP[] sub = new AVP_Grouped(d.find(443)).queryAVPs();
		assertEquals(2, sub.length);
		assertEquals(0, new AVP_Unsigned32(sub[0]).queryValue());
		assertEquals("491701234567", new AVP_UTF8String(sub[1]).queryValue());
		// Both AVPs have code 257, so find would return only one; positions 9 and 10 follow the
		// order in which they were added.
		AVP[] addresses = d.getAvpList().subList(9, 11).toArray(new AVP[2]);
		assertEquals(InetAddress.getByName("192.0.2.7"), new AVP_Address(addresses[0]).queryAddress());
		assertEquals(InetAddress.getByName("2001:db8::7"), new AVP_Address(addresses[1]).queryAddress());
		// The lookup needs both code and vendor; vendor 10415 is encoded as 0x28AF in the AVP
		// header.
		AVP f = d.find(1001, 10415);
		assertTrue(f.isVendorSpecific());
		assertEquals(2.75, new AVP_Float64(f).queryValue(), 0);
		assertEquals(-5000000000L, new AVP_Integer64(d.find(447)).queryValue());
		assertEquals(0xFFFFFFFFFFL, new AVP_Unsigned64(d.find(412)).queryValue());
		// decoded AVPs encode to the same octets
		assertArrayEquals(buf, encode(d));
	}

	/** a message of the given AVPs, each AVP given as its raw octets */
	static byte[] rawMessage(byte[] avps) {
		// 20 octets is the fixed Diameter header: version, 3-octet length, flags, command code,
		// application ID and the two identifiers.
		byte[] buf = new byte[20 + avps.length];
		buf[0] = 1;
		// Only the low length octet is set, so this helper works only for messages shorter than
		// 256 octets.
		buf[3] = (byte) buf.length;
		// 0x80 in the flags octet is the request bit; command code and application ID stay zero.
		buf[4] = (byte) 0x80;
		System.arraycopy(avps, 0, buf, 20, avps.length);
		return buf;
	}

	@Test
	public void decodeErrors() throws Exception {
		byte[] buf = encode(creditControlRequest());

		// cut to a length that is not a multiple of 4
		Message d = new Message();
		AVP failed;
		// Dropping 2 octets gives a length that is not a multiple of 4, which decode rejects at
		// once with result code 5015.
		assertEquals(DecodeStatus.error, d.decode(buf, 0, buf.length - 2));
		assertEquals(5015, d.getLastResultCode());

		// cut inside the last AVP: that AVP runs past the message
		byte[] cut = new byte[buf.length - 8];
		// Cutting 8 octets removes half of the last AVP (code 412: 8-octet header plus 8 data
		// octets), yet the message header still decodes; the fault only shows when tryDecodeAVPs
		// parses the AVPs.
		System.arraycopy(buf, 0, cut, 0, cut.length);
		d = new Message();
		assertEquals(DecodeStatus.decoded, d.decode(cut, 0, cut.length));
		assertEquals(DecodeStatus.error, d.tryDecodeAVPs());
		assertEquals(5014, d.getLastResultCode());
		assertEquals(279, d.getFailedAVP().code());
		// The Failed-AVP (code 279) is a grouped AVP whose first member is the AVP that could not
		// be parsed.
		assertEquals(412, new AVP_Grouped(d.getFailedAVP()).queryAVPs()[0].code());

		// a vendor-specific AVP whose length runs past the message: the Failed-AVP keeps its vendor
		d = decode(rawMessage(new byte[] { 0, 0, 3, (byte) 0xE9, (byte) 0x80, 0, 0, 20, 0, 0, 0x28,
				(byte) 0xAF, 0, 0, 0, 0 }));
		// The octets above are code 1001, flags 0x80 (vendor bit), length 20 and vendor 10415, but
		// only 16 octets follow the header, so the AVP overruns by 4.
		assertEquals(DecodeStatus.error, d.tryDecodeAVPs());
		assertEquals(5014, d.getLastResultCode());
		failed = new AVP_Grouped(d.getFailedAVP()).queryAVPs()[0];
		assertEquals(1001, failed.code());
		assertEquals(10415, failed.vendorID());

		// length field shorter than the AVP header
		d = decode(rawMessage(new byte[] { 0, 0, 1, 7, 0x40, 0, 0, 6 }));
		// The octets above give code 263, flags 0x40 and a length of 6, below the 8-octet minimum
		// header.
		assertEquals(DecodeStatus.error, d.tryDecodeAVPs());
		assertEquals(5014, d.getLastResultCode());
		assertEquals(263, new AVP_Grouped(d.getFailedAVP()).queryAVPs()[0].code());

		// a reserved flag bit
		d = decode(rawMessage(new byte[] { 0, 0, 1, 8, 0x41, 0, 0, 12, 0, 0, 0, 1 }));
		// The octets above are code 264, length 12, and flags 0x41: the mandatory bit plus a
		// reserved low bit. This yields only a warning, and the Failed-AVP keeps the raw flags.
		assertEquals(DecodeStatus.warnning, d.tryDecodeAVPs());
		assertEquals(3009, d.getLastResultCode());
		failed = new AVP_Grouped(d.getFailedAVP()).queryAVPs()[0];
		assertEquals(264, failed.code());
		assertEquals(0x41, failed.getFlags());
	}

	@Test
	public void headerFlagsAndPadding() throws Exception {
		AVP a = new AVP_UTF8String(1, "abcde");
		a.setMandatory(true);
		byte[] buf = new byte[a.encodeSize()];
		java.util.Arrays.fill(buf, (byte) 0x55);
		// "abcde" gives a length field of 13 (8 header + 5 data), but encode returns 16 because
		// the data is padded to a 4-octet boundary. The 0x55 fill shows the pad octets are written
		// as zeros rather than left as they were.
		assertEquals(16, a.encode(buf, 0));
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x40, 0, 0, 13, 'a', 'b', 'c', 'd', 'e', 0, 0, 0 }, buf);
		assertEquals(16, AVP.decodeSize(buf, 0, buf.length));

		AVP v = new AVP_Unsigned32(2, 10415, -1);
		assertTrue(v.isVendorSpecific());
		assertFalse(v.isMandatory() || v.isPrivate());
		buf = new byte[v.encodeSize()];
		v.encode(buf, 0);
		// With a vendor the header is 12 octets, so the length field is 16; a value of -1 encodes
		// as four 0xFF octets.
		assertArrayEquals(new byte[] { 0, 0, 0, 2, (byte) 0x80, 0, 0, 16, 0, 0, 0x28, (byte) 0xAF, -1, -1, -1, -1 }, buf);
		AVP back = new AVP();
		assertTrue(back.decode(buf, 0, 16));
		assertEquals(10415, back.vendorID());
		assertEquals(-1, new AVP_Unsigned32(back).queryValue());
		// The length field says 16 but only 12 octets are offered, so decode reports failure
		// rather than reading past the limit.
		assertFalse(back.decode(buf, 0, 12));

		AVP failed = new AVP_FailedAVP(new AVP_Integer32(5, 0, 7));
		assertEquals(279, failed.code());
		assertTrue(failed.isMandatory());
		// The wrapped Integer32 AVP is 8 header octets plus 4 data octets, and the Failed-AVP
		// payload is exactly that one encoded AVP.
		assertEquals(12, failed.queryPayloadSize());
	}

	@Test
	public void wrongDataLengths() throws Exception {
		// Three data octets fit none of the fixed-size formats, so each typed query below must
		// throw. The exception carries the offending AVP.
		AVP three = new AVP(9, 0, new byte[3]);
		try { new AVP_Unsigned32(three).queryValue(); fail(); } catch (InvalidAVPLengthException e) { assertEquals(9, e.avp.code()); }
		try { new AVP_Integer32(three).queryValue(); fail(); } catch (InvalidAVPLengthException e) { }
		try { new AVP_Float32(three).queryValue(); fail(); } catch (InvalidAVPLengthException e) { }
		try { new AVP_Time(three).querySecondsSince1970(); fail(); } catch (InvalidAVPLengthException e) { }
		// queryDate reports a bad length as IllegalStateException, not InvalidAVPLengthException
		// like querySecondsSince1970.
		try { new AVP_Time(three).queryDate(); fail(); } catch (IllegalStateException e) { }
		AVP four = new AVP(9, 0, new byte[4]);
		try { new AVP_Integer64(four).queryValue(); fail(); } catch (InvalidAVPLengthException e) { }
		try { new AVP_Unsigned64(four).queryValue(); fail(); } catch (InvalidAVPLengthException e) { }
		try { new AVP_Float64(four).queryValue(); fail(); } catch (InvalidAVPLengthException e) { }
		// grouped data that is not whole AVPs
		try { new AVP_Grouped(four); fail(); } catch (InvalidAVPLengthException e) { }
		// Empty grouped data is valid and means no members, unlike 4 octets, which are too short
		// for one AVP header and fail in the constructor.
		assertEquals(0, new AVP_Grouped(new AVP(9, 0, new byte[0])).queryAVPs().length);
		// address: family 1 with 16 octets, and an unknown family
		byte[] data = new byte[18];
		// Address data is a 2-octet family followed by the address: family 1 expects 4 address
		// octets, so 16 fails the length check.
		data[1] = 1;
		try { new AVP_Address(new AVP(9, 0, data)).queryAddress(); fail(); } catch (InvalidAVPLengthException e) { }
		data[1] = 8;
		try { new AVP_Address(new AVP(9, 0, data)).queryAddress(); fail(); } catch (InvalidAddressTypeException e) { }
	}

	@Test
	public void dataFormats() throws Exception {
		// 1.0f in IEEE 754 single precision is 0x3F800000, in network byte order.
		assertArrayEquals(new byte[] { 0x3f, (byte) 0x80, 0, 0 }, new AVP_Float32(1, 0, 1.0f).queryPayload());
		assertEquals(-1.5f, new AVP_Float32(new AVP_Float32(1, 0, -1.5f)).queryValue(), 0);
		// An IPv4 address becomes family 1 plus 4 octets (6 in all); IPv6 becomes family 2 plus 16
		// octets (18).
		assertArrayEquals(new byte[] { 0, 1, 127, 0, 0, 1 }, AVP_Address.InetAddress2byte(InetAddress.getByName("127.0.0.1")));
		assertEquals(18, AVP_Address.InetAddress2byte(InetAddress.getByName("::1")).length);
		assertEquals(-7, new AVP_Integer32(new AVP_Integer32(1, 0, -7)).queryValue());
		assertEquals("\u00e9t\u00e9", new AVP_UTF8String(new AVP(1, 0, new byte[] { (byte) 0xc3, (byte) 0xa9, 't', (byte) 0xc3, (byte) 0xa9 })).queryValue());
		assertNull(new AVP_OctetString(null).queryValueAsString());
		// Time counts seconds from 1900: 1970-01-01 is 2208988800
		assertArrayEquals(PackUtils.pack32((int) 2208988800L), new AVP_Time(1, 0, new Date(0)).queryPayload());
		// The Unix epoch is 2208988800 seconds after 1900; that value does not fit a signed int,
		// so the cast only keeps the 32-bit pattern the Time format uses.
		assertEquals(new Date(0), new AVP_Time(new AVP(1, 0, PackUtils.pack32((int) 2208988800L))).queryDate());

		// grouped: members nest and are found by code and vendor; queryAVPs gives new objects
		AVP_Grouped inner = new AVP_Grouped(2, new AVP[] { new AVP_Unsigned32(3, 10415, 9) });
		AVP_Grouped outer = new AVP_Grouped(1, 0, new AVP[] { new AVP_UTF8String(4, "x"), inner });
		AVP_Grouped copy = new AVP_Grouped((AVP) outer);
		// Code 3 exists only inside member 2 and under vendor 10415, so a vendor-0 lookup at the
		// top level finds nothing.
		assertNull(copy.find(3, 0));
		assertEquals(9, new AVP_Unsigned32(new AVP_Grouped(copy.find(2, 0)).find(3, 10415)).queryValue());
		// Changing a member returned by queryAVPs does not change the grouped payload, because
		// each call parses fresh AVP objects.
		copy.queryAVPs()[0].setPayload(new byte[] { 'y' });
		assertEquals("x", new AVP_UTF8String(copy.queryAVPs()[0]).queryValue());
		// "x" is 8 header octets plus 1 data octet, padded to 12; the inner group is 8 header
		// octets plus its 16-octet vendor AVP, giving 24.
		assertEquals(12 + 24, outer.queryPayloadSize());
	}
}
