/*
 * JAXB binding tests for the Diameter dictionary XML in this package. Documents are unmarshalled
 * from strings or from the dictionary.xml classpath resource and marshalled back with formatted
 * output. The shipped dictionary is checked for its base and credit-control commands, and every
 * AVP rule is cross-checked against AVP definitions and type parents. Other tests check attribute
 * defaults, absent optional elements, and that malformed input or incomplete objects raise
 * UnmarshalException or MarshalException.
 */
package com.hp.ocs.diameter.message.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;

import com.hp.ocs.diameter.message.dictionary.impl.AvpruleTypeImpl;

import org.junit.Test;

public class DictionaryBindingTest {

    /**
     * The context is built from this package name, so the ObjectFactory and implementation classes
     * there decide which elements can be read or written.
     */
    private static final String PACKAGE = "com.hp.ocs.diameter.message.dictionary";
    /**
     * HEAD and TAIL wrap a base element with the parts every accepted document needs, so each
     * refused case differs from a valid one in one point.
     */
    private static final String HEAD = "<dictionary protocol='1'><vendor id='0' name='IETF'/>";
    private static final String TAIL = "<application id='4' uri='a'/></dictionary>";

    /**
     * A new JAXBContext on every call keeps tests independent at the cost of speed.
     */
    private static Dictionary read(String xml) throws Exception {
        return (Dictionary) JAXBContext.newInstance(PACKAGE).createUnmarshaller().unmarshal(new StringReader(xml));
    }

    /**
     * The stream is closed in finally so it does not leak when unmarshalling throws; a missing
     * resource makes in null and ends in a NullPointerException.
     */
    private static Dictionary readShipped() throws Exception {
        InputStream in = DictionaryBindingTest.class.getResourceAsStream("/dictionary.xml");
        try {
            return (Dictionary) JAXBContext.newInstance(PACKAGE).createUnmarshaller().unmarshal(in);
        } finally {
            in.close();
        }
    }

    private static String write(Object element) throws Exception {
        Marshaller m = JAXBContext.newInstance(PACKAGE).createMarshaller();
        // Formatted output adds newlines and indentation, which the marshalling test relies on
        // when it searches for an indented vendor line.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        StringWriter w = new StringWriter();
        m.marshal(element, w);
        return w.toString();
    }

    /**
     * Passes only when unmarshalling throws UnmarshalException; any other exception fails the
     * test.
     */
    private static void refused(String xml) throws Exception {
        try {
            read(xml);
            fail("accepted: " + xml);
        } catch (UnmarshalException expected) {
        }
    }

    /**
     * A linear scan over the application's commands; returns null when no command has that code.
     */
    private static Command command(ApplicationType app, int code) {
        for (Object o : app.getCommand()) {
            if (((Command) o).getCode() == code) {
                return (Command) o;
            }
        }
        return null;
    }

    /**
     * A null rule group gives an empty list. Any object that is neither FixedType nor RequiredType
     * is cast to OptionalType, so another type would throw ClassCastException.
     */
    private static List<String> names(Object rules) {
        List<String> names = new ArrayList<String>();
        if (rules != null) {
            List list = rules instanceof FixedType ? ((FixedType) rules).getAvprule()
                    : rules instanceof RequiredType ? ((RequiredType) rules).getAvprule() : ((OptionalType) rules).getAvprule();
            for (Object r : list) {
                names.add(((Avprule) r).getName());
            }
        }
        return names;
    }

    @Test
    public void testMainCreatesContextUnmarshallerAndMarshaller() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Both streams go to one buffer so that output on either counts; they are restored in
        // finally so later tests keep the console.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            TestMain.main(new String[] {"dictionary.xml"});
            // With a file argument main must print nothing, not even to stderr.
            assertEquals("", printed.toString());
            TestMain.main(new String[0]);
            assertTrue(printed.toString().startsWith("Usage:java TestMain xmlfilename"));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    @Test
    public void shippedDictionaryHoldsBaseAndCreditControl() throws Exception {
        Dictionary d = readShipped();
        assertEquals("IETF", ((Vendor) d.getVendor().get(0)).getName());
        ApplicationType base = d.getBase();
        assertEquals(0, base.getId());
        ApplicationType cc = (ApplicationType) d.getApplication().get(0);
        assertEquals(4, cc.getId());

        // All three base commands must require Origin-Host in the request and Result-Code in the
        // answer.
        String[][] commands = {{"257", "Capabilities-Exchange"}, {"280", "Device-Watchdog"}, {"282", "Disconnect-Peer"}};
        for (String[] c : commands) {
            Command cmd = command(base, Integer.parseInt(c[0]));
            assertEquals(c[1], cmd.getName());
            assertTrue(names(cmd.getRequestrules().getRequired()).contains("Origin-Host"));
            assertTrue(names(cmd.getAnswerrules().getRequired()).contains("Result-Code"));
        }
        Command ccr = command(cc, 272);
        assertEquals("Credit-Control", ccr.getName());
        assertEquals("[Session-Id]", names(ccr.getRequestrules().getFixed()).toString());
        assertEquals("[Session-Id]", names(ccr.getAnswerrules().getFixed()).toString());
        // Index 5 ties the test to the order of required rules in the shipped file; minimum and
        // maximum 1 mean exactly one occurrence.
        Avprule type = (Avprule) ccr.getRequestrules().getRequired().getAvprule().get(5);
        assertEquals("CC-Request-Type", type.getName());
        assertEquals(1, type.getMinimum());
        assertEquals(1, type.getMaximum());

        // Every rule names a defined AVP (the application first, then the base) or is the wildcard,
        // and every AVP has a type or grouped rules, whose type names resolve to data formats.
        Map<String, Avp> avps = new HashMap<String, Avp>();
        Map<String, String> parents = new HashMap<String, String>();
        for (ApplicationType app : new ApplicationType[] {base, cc}) {
            for (Object o : app.getAvp()) {
                // Names are lowercased so rule names match AVP names regardless of case. The
                // credit-control pass runs second, so its definition replaces a base AVP of the
                // same name.
                avps.put(((Avp) o).getName().toLowerCase(), (Avp) o);
            }
            for (Object o : app.getTypedefn()) {
                // Maps a derived type name to its parent; the check below resolves only one level,
                // so a derived type whose parent is also derived would fail.
                parents.put(((Typedefn) o).getTypeName(), ((Typedefn) o).getTypeParent());
            }
        }
        // Spaces at both ends let contains(" " + t + " ") match whole format names only.
        String formats = " Integer32 Integer64 Unsigned32 Unsigned64 Float32 Float64 UTF8String OctetString Address Time Enumerated ";
        List<Object> rules = new ArrayList<Object>();
        for (ApplicationType app : new ApplicationType[] {base, cc}) {
            for (Object o : app.getCommand()) {
                Command cmd = (Command) o;
                rules.add(cmd.getRequestrules().getFixed());
                rules.add(cmd.getRequestrules().getRequired());
                rules.add(cmd.getRequestrules().getOptional());
                rules.add(cmd.getAnswerrules().getFixed());
                rules.add(cmd.getAnswerrules().getRequired());
                rules.add(cmd.getAnswerrules().getOptional());
            }
            for (Object o : app.getAvp()) {
                Avp avp = (Avp) o;
                if (avp.getGrouped() != null) {
                    // A grouped AVP must not also carry a type.
                    assertNull(avp.getName(), avp.getType());
                    rules.add(avp.getGrouped().getFixed());
                    rules.add(avp.getGrouped().getRequired());
                    rules.add(avp.getGrouped().getOptional());
                } else {
                    String t = avp.getType().getTypeName();
                    t = parents.containsKey(t) ? parents.get(t) : t;
                    assertTrue(avp.getName() + " " + t, formats.contains(" " + t + " "));
                }
            }
        }
        for (Object r : rules) {
            for (String name : names(r)) {
                // "AVP" is the wildcard rule and needs no definition.
                assertTrue(name, "AVP".equals(name) || avps.containsKey(name.toLowerCase()));
            }
        }
        Avp originHost = avps.get("origin-host");
        assertEquals(264, originHost.getCode());
        assertEquals("must", originHost.getMandatory());
        assertEquals("DiameterIdentity", originHost.getType().getTypeName());
        // Only these two AVPs are checked in detail, as samples of the code, mandatory flag, type
        // name, enum and grouped parts.
        assertEquals(5, avps.get("subscription-id-type").getEnum().size());
        assertEquals("Proxy-State", names(avps.get("proxy-info").getGrouped().getRequired()).get(1));
    }

    @Test
    public void formattedMarshalReadsBackToTheSameContent() throws Exception {
        // The output must be indented by four spaces and carry the application's name attribute.
        String xml = write(readShipped());
        assertTrue(xml.contains("\n    <vendor id=\"0\" name=\"IETF\"/>"));
        assertTrue(xml.contains("<application id=\"4\" name=\"Diameter Credit Control Application\""));
        // Marshalling what was read from marshalled text must give the same string, so no content
        // or order is lost on a round trip.
        assertEquals(xml, write(read(xml)));
    }

    @Test
    public void attributeDefaultsRepeatedAndOptionalElements() throws Exception {
        // The base declares a second vendor, commands with and without rules, an enumerated vendor
        // AVP and an empty grouped AVP. It is followed by one application without id or name and
        // one with both.
        Dictionary d = read("<dictionary protocol='1'><vendor id='0' name='IETF'/><vendor id='10415' name='3GPP'/>"
                + "<base uri='b'><command name='C' code='1'><requestrules><fixed><avprule name='S'/>"
                + "<avprule name='T' minimum='0'/></fixed></requestrules></command><command name='D' code='2'/>"
                + "<avp name='A' code='1' vendor-id='10415'><type type-name='Enumerated'/><enum name='X' code='0'/>"
                + "<enum name='Y' code='1'/></avp><avp name='G' code='2'><grouped/></avp></base>"
                + "<application uri='a'/><application id='4' name='CC' uri='c'/></dictionary>");
        assertEquals(10415, ((Vendor) d.getVendor().get(1)).getId());
        ApplicationType first = (ApplicationType) d.getApplication().get(0);
        assertEquals(0, first.getId());
        // An application without id reads as 0, and a missing name reads as "COMMON".
        assertEquals("COMMON", first.getName());
        assertEquals(4, ((ApplicationType) d.getApplication().get(1)).getId());

        List fixed = command(d.getBase(), 1).getRequestrules().getFixed().getAvprule();
        AvpruleTypeImpl s = (AvpruleTypeImpl) fixed.get(0);
        AvpruleTypeImpl t = (AvpruleTypeImpl) fixed.get(1);
        // Rule S has no minimum or maximum, so both read as 0, and only isHas_Minimum tells an
        // absent minimum from an explicit 0, as on rule T.
        assertEquals(0, s.getMinimum());
        assertEquals(0, s.getMaximum());
        assertFalse(s.isHas_Minimum());
        assertTrue(t.isHas_Minimum());
        assertNull(command(d.getBase(), 1).getAnswerrules());
        assertNull(command(d.getBase(), 2).getRequestrules());

        Avp a = (Avp) d.getBase().getAvp().get(0);
        assertEquals(10415, a.getVendorId());
        // A missing mandatory attribute stays null, while a missing vendor-id reads as 0.
        assertNull(a.getMandatory());
        assertEquals(2, a.getEnum().size());
        Avp g = (Avp) d.getBase().getAvp().get(1);
        assertEquals(0, g.getVendorId());
        assertNotNull(g.getGrouped());
        assertNull(g.getType());
    }

    @Test
    public void missingAttributesOrderAndBadValuesAreRefused() throws Exception {
        // Refused in turn: missing protocol, vendor without id, base without uri, AVP without code
        // or name, and a non-numeric code.
        refused("<dictionary><vendor id='0' name='IETF'/><base uri='b'/>" + TAIL);
        refused("<dictionary protocol='1'><vendor name='IETF'/><base uri='b'/>" + TAIL);
        refused(HEAD + "<base/>" + TAIL);
        refused(HEAD + "<base uri='b'><avp name='A'/></base>" + TAIL);
        refused(HEAD + "<base uri='b'><avp code='1'/></base>" + TAIL);
        refused(HEAD + "<base uri='b'><avp code='x1' name='A'/></base>" + TAIL);
        // A dictionary needs at least one application and also a base element.
        refused(HEAD + "<base uri='b'/></dictionary>");
        refused(HEAD + TAIL);
        refused(HEAD + "<base uri='b'><typedefn type-name='T'/><command name='C' code='1'/></base>" + TAIL);
        // An enum before the type element is refused, as is an optional group before a required
        // group: the child order is fixed.
        refused(HEAD + "<base uri='b'><avp name='A' code='1'><enum name='X' code='0'/><type type-name='Enumerated'/></avp></base>" + TAIL);
        refused(HEAD + "<base uri='b'><command name='C' code='1'><requestrules><optional><avprule name='A'/></optional>"
                + "<required><avprule name='B'/></required></requestrules></command></base>" + TAIL);
        // An empty required group is refused, so a rule group needs at least one avprule.
        refused(HEAD + "<base uri='b'><command name='C' code='1'><requestrules><required/></requestrules></command></base>" + TAIL);
        // An unknown root element is refused as well.
        refused("<vendors/>");
    }

    @Test
    public void marshalRefusesIncompleteObjects() throws Exception {
        // Objects fresh from ObjectFactory lack required attributes, so marshalling must throw
        // MarshalException instead of writing an invalid document.
        try {
            write(new ObjectFactory().createBase());
            fail();
        } catch (MarshalException expected) {
        }
        try {
            write(new ObjectFactory().createApplicationType());
            fail();
        } catch (MarshalException expected) {
        }
    }
}
