/*
 * Tests DictionaryManager, the Diameter dictionary loaded from dictionary.xml, and the message
 * dictionary views built on it. creditControlRequest builds a Credit-Control request from AVP
 * names, and reDecode encodes a message and decodes it again, so values are read as they would be
 * from a received message. The tests cover lookups of applications, commands, AVPs and vendors;
 * typed reads of AVP values; rendering as text; format checks against the dictionary rules and
 * their result codes; a dictionary altered to allow fixed rules with minimum 0; Time AVPs built
 * from several threads at once; and updating AVPs in place by code path.
 */
package com.hp.ocs.diameter.message;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionaryManagerTest {

	/**
	 * Shared by all tests except fixedRuleWithMinimumZero, which loads its own instance so that
	 * its altered rules do not reach this one.
	 */
	static final DictionaryManager dm = DictionaryManager.getInstance();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a complete Credit-Control request made by AVP names */
	static Message creditControlRequest() {
		Message m = new Message();
		// Application 4 with command 272 and the request flag makes this a CCR; makeAVP calls
		// given 4 look the name up under application 4.
		m.header().setApplicationID(4);
		m.header().setCommandCode(272);
		m.header().setRequest(true);
		m.header().setProxiable(true);
		m.add(dm.makeAVP("Session-Id", "client.example.net;1;1"));
		m.add(dm.makeAVP("Origin-Host", "client.example.net"));
		m.add(dm.makeAVP("Origin-Realm", "example.net"));
		m.add(dm.makeAVP("Destination-Realm", "example.net"));
		m.add(dm.makeAVP("Auth-Application-Id", 4));
		m.add(dm.makeAVP(4, "Service-Context-Id", "32251@3gpp.org"));
		m.add(dm.makeAVP(4, "CC-Request-Type", 1));
		m.add(dm.makeAVP(4, "CC-Request-Number", "0"));
		// Read back below both as the same Date and as 1700000000 seconds.
		m.add(dm.makeAVP("Event-Timestamp", new Date(1700000000000L)));
		m.add(dm.makeAVP(4, "Subscription-Id", new AVP[] { dm.makeAVP(4, "Subscription-Id-Type", 0),
				dm.makeAVP(4, "Subscription-Id-Data", "491701234567") }));
		// Two Host-IP-Address AVPs are added; find returns the first one, so the IPv6 one is read
		// by its position, 11, counting from Session-Id at 0.
		m.add(dm.makeAVP("Host-IP-Address", "192.0.2.7"));
		m.add(dm.makeAVP("Host-IP-Address", "2001:db8::7"));
		// Both values need 64 bits: -5000000000 is below the int range, and 0xFFFFFFFFFF is
		// 1099511627775.
		m.add(dm.makeAVP(4, "Value-Digits", -5000000000L));
		m.add(dm.makeAVP(4, "CC-Input-Octets", 0xFFFFFFFFFFL));
		return m;
	}

	static Message reDecode(Message m) {
		// encodeSize gives the exact buffer length, and decodeSize reads the message length back
		// from the header at offset 0.
		byte[] buf = new byte[m.encodeSize()];
		m.encode(buf);
		Message d = new Message();
		d.decode(buf, 0, Message.decodeSize(buf, 0));
		// as Node does before checkFormat, which reads the live AVP list
		d.tryDecodeAVPs();
		return d;
	}

	@Test
	public void lookups() throws Exception {
		assertEquals(4, dm.findApplication(4).getId());
		assertNull(dm.findApplication(77));
		assertEquals("Credit-Control", dm.findCommand(dm.findApplication(4), 272).getName());
		// base commands are found from the application too
		assertEquals("Device-Watchdog", dm.findCommand(dm.findApplication(4), 280).getName());
		assertNull(dm.findCommand(dm.findApplication(4), 999));
		// The arguments are application, code and vendor: 443 with vendor 0 is Subscription-Id,
		// and the same code with vendor 10415 gives null.
		assertEquals("Subscription-Id", dm.findAvpType(4, 443, 0).getName());
		assertEquals("Origin-Host", dm.findAvpType(4, 264, 0).getName());
		assertNull(dm.findAvpType(4, 443, 10415));
		assertEquals("IETF", dm.findVendor(0).getName());
		// Name lookup ignores case, and an unknown name throws IllegalArgumentException.
		assertEquals(444, dm.avpCode("subscription-id-data"));
		assertEquals(0, dm.avpVendor("Subscription-Id-Data"));
		try { dm.avpCode("No-Such-AVP"); fail(); } catch (IllegalArgumentException e) { }

		int[][] commands = { { 0, 257 }, { 0, 280 }, { 0, 282 }, { 4, 272 } };
		String[] names = { "CE", "DW", "DP", "CC" };
		for (int i = 0; i < commands.length; i++) {
			Message m = new Message();
			m.header().setApplicationID(commands[i][0]);
			m.header().setCommandCode(commands[i][1]);
			m.header().setRequest(true);
			// The short name is the command's initials plus R for a request or A for an answer;
			// for example, 272 with the request flag gives CCR.
			assertEquals(names[i] + "R", dm.getCommandShortName(m));
			m.header().setRequest(false);
			assertEquals(names[i] + "A", dm.getCommandShortName(m));
		}
	}

	@Test
	public void makeAvpAndReadValuesByType() throws Exception {
		Message d = reDecode(creditControlRequest());
		assertEquals("Session-Id", dm.getAvpName(d.get(0)));
		assertTrue(d.get(0).isMandatory());
		assertEquals("client.example.net;1;1", dm.getAvpValueAsString(d.find(263)));
		assertEquals("client.example.net", dm.getAvpValueAsString(d.find(264)));
		assertEquals(4, dm.getAvpValueAsInt(d.find(258)));
		assertEquals(1, dm.getAvpValueAsInt(d.find(416)));
		assertEquals(new Date(1700000000000L), dm.getAvpValueAsDate(d.find(55)));
		// As an int, a Time value gives seconds since 1970: 1700000000000 ms / 1000 = 1700000000.
		assertEquals(1700000000, dm.getAvpValueAsInt(d.find(55)));
		assertEquals(InetAddress.getByName("192.0.2.7"), dm.getAvpValueAsAddress(d.find(257)));
		assertEquals(InetAddress.getByName("2001:db8::7"), dm.getAvpValueAsAddress(d.get(11)));
		assertEquals(-5000000000L, dm.getAvpValueAsLong(d.find(447)));
		assertEquals(0xFFFFFFFFFFL, dm.getAvpValueAsLong(d.find(412)));
		// 0xFFFFFFFFFF does not fit in an int, so the int read throws IOException, and the double
		// read throws as well.
		try { dm.getAvpValueAsInt(d.find(412)); fail(); } catch (IOException e) { }
		try { dm.getAvpValueAsDouble(d.find(412)); fail(); } catch (IOException e) { }
		// an AVP the dictionary lacks, and a grouped AVP, have no value type
		try { dm.getAvpValueAsInt(new AVP_Unsigned32(9999, 1)); fail(); } catch (IOException e) { }
		try { dm.getAvpValueAsString(d.find(443)); fail(); } catch (IOException e) { }
		// The group's first child is Subscription-Id-Type, whose value 0 reads as "0".
		assertEquals("0", dm.getAvpValueAsString(new AVP_Grouped(d.find(443)).queryAVPs()[0]));
		assertEquals("491701234567", new AVP_UTF8String(d.findAvpByNamePath("Subscription-Id/Subscription-Id-Data")).queryValue());
		// An Unsigned32 built from -1 reads back as -1 through the int accessor.
		assertEquals(-1, dm.getAvpValueAsInt(new AVP_Unsigned32(415, -1)));
		// "x" is not a number, so makeAVP refuses it for CC-Request-Number.
		try { dm.makeAVP(4, "CC-Request-Number", "x"); fail(); } catch (IllegalArgumentException e) { }
		// Float values: the dictionary has no Float AVP, so the classes are read directly
		assertEquals(2.75, new AVP_Float64(new AVP(1001, 10415, AVP_Float64.double2byte(2.75))).queryValue(), 0);
	}

	@Test
	public void renderAsText() throws Exception {
		String text = reDecode(creditControlRequest()).getDictionary().toString();
		assertTrue(text, text.contains("Diameter Credit Control Application(4)-CCR(272)"));
		// R and P show that the request and proxiable flags are set.
		assertTrue(text, text.contains("Flag:RP--"));
		assertTrue(text, text.contains("CC-Request-Type(416:M)[Enumerated]=1-INITIAL_REQUEST"));
		assertTrue(text, text.contains("\tSubscription-Id-Data(444:M)[UTF8String]=491701234567"));
		assertTrue(text, text.contains("Host-IP-Address(257:M)[Address]=/192.0.2.7"));
		assertTrue(text, text.contains("Value-Digits(447:M)[Integer64]=-5000000000"));
		assertTrue(text, text.contains("Event-Timestamp(55:M)[Time]="));
		// an AVP that is too short is dumped and reported as 5014
		Message m = creditControlRequest();
		// A 2-byte body is shorter than the 4 bytes an Unsigned32 needs, so rendering dumps the
		// bytes, sets result 5014 and keeps the AVP as the first child of the failed AVP group.
		m.add(new AVP(415, 0, new byte[2]));
		MessageDictionary dict = m.getDictionary();
		assertTrue(dict.toString().contains("CC-Request-Number(415:)[Unsigned32]= parse failed,dump:"));
		assertEquals(5014, dict.getLastResult());
		assertEquals(415, new AVP_Grouped(dict.getFailedAVP()).queryAVPs()[0].code());
	}

	@Test
	public void checkFormat() throws Exception {
		// 2001 means the complete request passes every rule.
		assertEquals(2001, reDecode(creditControlRequest()).getDictionary().checkFormat());

		Message m = creditControlRequest();
		// Without the required CC-Request-Number (415), the check returns 5005 and the failed
		// group holds code 415.
		m.remove(m.findFirst(415));
		MessageDictionary dict = reDecode(m).getDictionary();
		assertEquals(5005, dict.checkFormat());
		assertEquals(415, new AVP_Grouped(dict.getFailedAVP()).queryAVPs()[0].code());

		m = creditControlRequest();
		// A second CC-Request-Type gives 5009, and the failed group holds the extra AVP with value
		// 2.
		m.add(dm.makeAVP(4, "CC-Request-Type", 2));
		dict = reDecode(m).getDictionary();
		assertEquals(5009, dict.checkFormat());
		AVP second = new AVP_Grouped(dict.getFailedAVP()).queryAVPs()[0];
		assertEquals(2, new AVP_Unsigned32(second).queryValue());

		m = creditControlRequest();
		AVP unknown = new AVP_Unsigned32(9999, 1);
		m.add(unknown);
		// An AVP unknown to the dictionary passes while its M flag is clear; once the flag is set
		// on the same object, re-encoding carries the flag and the check returns 5001.
		assertEquals(2001, reDecode(m).getDictionary().checkFormat());
		unknown.setMandatory(true);
		dict = reDecode(m).getDictionary();
		assertEquals(5001, dict.checkFormat());
		assertEquals(9999, new AVP_Grouped(dict.getFailedAVP()).queryAVPs()[0].code());

		// M flag missing on an AVP the dictionary marks "must", inside a group
		m = creditControlRequest();
		m.remove(m.findFirst(443));
		// The child has value 0 and is built without the M flag.
		m.add(new AVP_Grouped(443, new AVP[] { new AVP_Unsigned32(450, 0) }));
		assertEquals(5016, reDecode(m).getDictionary().checkFormat());

		// an unknown application stays unsupported after the message was rendered
		m = new Message();
		m.header().setApplicationID(5);
		m.header().setCommandCode(280);
		m.header().setRequest(true);
		m.add(dm.makeAVP("Origin-Host", "client.example.net"));
		m.add(dm.makeAVP("Origin-Realm", "example.net"));
		dict = m.getDictionary();
		assertTrue(dict.toString(), dict.toString().contains("Origin-Host(264:M)[OctetString]=client.example.net"));
		// Application 5 is not in the dictionary, so the base AVPs still render but the check
		// returns 3007 and the parse-error flag is set.
		assertEquals(3007, dict.checkFormat());
		assertTrue(dict.haveParseError());
	}

	@Test
	public void fixedRuleWithMinimumZero() throws Exception {
		// the given dictionary with Session-Id fixed at minimum 0, and Subscription-Id-Type as a
		// fixed child of Subscription-Id with minimum 0
		String xml = new String(Files.readAllBytes(Paths.get(DictionaryManager.class.getResource("/dictionary.xml").toURI())), "UTF-8")
				.replace("<avprule name=\"Session-Id\" maximum=\"1\"/>", "<avprule name=\"Session-Id\" minimum=\"0\" maximum=\"1\"/>")
				.replace("<required>\n          <avprule name=\"Subscription-Id-Type\" minimum=\"1\" maximum=\"1\"/>",
						"<fixed><avprule name=\"Subscription-Id-Type\" minimum=\"0\" maximum=\"1\"/></fixed>\n        <required>");
		assertTrue(xml.contains("<fixed><avprule name=\"Subscription-Id-Type\""));
		File file = tmp.newFile("dictionary.xml");
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		Constructor<DictionaryManager> c = DictionaryManager.class.getDeclaredConstructor();
		c.setAccessible(true);
		// A second manager is built through the private constructor, pointed at the altered copy
		// and reloaded, so the shared dm keeps the original rules.
		DictionaryManager fixed = c.newInstance();
		Field f = DictionaryManager.class.getDeclaredField("_dictionaryFile");
		f.setAccessible(true);
		f.set(fixed, file);
		Method reload = DictionaryManager.class.getDeclaredMethod("reload");
		reload.setAccessible(true);
		assertTrue((Boolean) reload.invoke(fixed));

		Message m = creditControlRequest();
		m.remove(m.findFirst(263));
		// The fixed rule allows a minimum of 0, so a request without Session-Id still passes.
		assertEquals(2001, fixed.checkByABNF(reDecode(m).getDictionary()));

		m = creditControlRequest();
		m.remove(m.findFirst(443));
		m.add(dm.makeAVP(4, "Subscription-Id", new AVP[] { dm.makeAVP(4, "Subscription-Id-Data", "491701234567") }));
		// A Subscription-Id with only its data child passes, because the type child is now fixed
		// with minimum 0.
		assertEquals(2001, fixed.checkByABNF(reDecode(m).getDictionary()));
	}

	@Test
	public void makeTimeAvpFromSeveralThreads() throws Exception {
		final String[] texts = { "20231114221320", "19991231235959", "20200229120000", "20010101000000" };
		ExecutorService pool = Executors.newFixedThreadPool(texts.length);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (final String text : texts) {
			// The expected Date is parsed in the default time zone from the same yyyyMMddHHmmss
			// text that makeAVP receives.
			final Date expected = new SimpleDateFormat("yyyyMMddHHmmss").parse(text);
			results.add(pool.submit(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Each thread builds 2000 AVPs while the others run; any mismatch makes its
					// future return false.
					for (int i = 0; i < 2000; i++) {
						if (!expected.equals(new AVP_Time(dm.makeAVP("Event-Timestamp", text)).queryDate()))
							return false;
					}
					return true;
				}
			}));
		}
		pool.shutdown();
		for (Future<Boolean> r : results) {
			assertTrue(r.get());
		}
	}

	@Test
	public void findAndUpdateInPlace() throws Exception {
		Message m = creditControlRequest();
		// Builds the code path "443/444" from the names.
		String path = dm.avpCode("Subscription-Id") + "/" + dm.avpCode("Subscription-Id-Data");
		assertEquals("491701234567", new AVP_UTF8String(m.findAVP(path)).queryValue());
		// The group has no child with code 1, so the lookup gives null.
		assertNull(m.findAVP("443/1"));
		AVP group = m.find(443);
		int size = m.encodeSize();
		m.updateAVP_UTF8String(path, "155500011112222");
		assertSame(group, m.find(443));
		// The group object stays the same and the size grows by 4, since values are padded to 4
		// bytes: the old 12-byte value needs 12 and the new 15-byte value needs 16.
		assertEquals(size + 4, m.encodeSize());
		Message d = reDecode(m);
		assertEquals("155500011112222", new AVP_UTF8String(d.findAvpByNamePath("Subscription-Id/Subscription-Id-Data")).queryValue());
		assertEquals(0, new AVP_Unsigned32(d.findAvpByNamePath("Subscription-Id/Subscription-Id-Type")).queryValue());
		assertEquals(2001, d.getDictionary().checkFormat());

		m.updateAVP_Unsigned32("415", 3);
		m.updateAVP_Time("55", new Date(0));
		// updateAVP returns false when the path is not found.
		assertFalse(m.updateAVP("443/1", new byte[0]));
		d = reDecode(m);
		assertEquals(3, dm.getAvpValueAsInt(d.find(415)));
		assertEquals(new Date(0), dm.getAvpValueAsDate(d.find(55)));
	}
}
