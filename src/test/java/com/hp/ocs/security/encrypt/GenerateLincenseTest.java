/*
 * Runs GenerateLincense.main as a command line inside the test and checks its printed text and the
 * files it leaves in a temporary folder. Each test writes a plain properties file with writePlain,
 * runs main with -e, -eomc, -v, -d and -f, and inspects what run captured from stdout and stderr.
 * validLicense gives a field set that passes every check, so each failing case changes exactly one
 * field. parameterRules checks which option combinations isCorrectParameter accepts.
 */
package com.hp.ocs.security.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateLincenseTest {
    /**
     * A fresh folder for each test, so the checks on OCSLicense.config see only this test's
     * output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every field holds a value the -e checks accept; the bad-field cases each override one field
     * of this set.
     */
    private static Properties validLicense() {
        Properties p = new Properties();
        p.setProperty("ExpireDate", "20301231235959");
        p.setProperty("AvailUsers", "1000");
        p.setProperty("CheckUserInterval", "60");
        p.setProperty("AlarmFlag", "1");
        p.setProperty("AlarmThreshold", "60|80|90");
        p.setProperty("RejectFlag", "0");
        p.setProperty("RejectThreshold", "70|90");
        p.setProperty("RejectPct", "10|50");
        p.setProperty("AlarmBeforeRejectThreshold", "70");
        p.setProperty("CharingManagerAddress", "192.0.2.10");
        return p;
    }

    private File writePlain(Properties p) throws IOException {
        // Always plain.txt in the folder root, overwritten by each call, matching the -f argument
        // the tests pass.
        File f = new File(tmp.getRoot(), "plain.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
        return f;
    }

    /** Runs main and returns what it printed on stdout and stderr. */
    private static String run(String... args) {
        // Both streams are saved so finally can restore them even when main throws; otherwise
        // later output would go into this buffer.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true);
        System.setOut(capture);
        // stderr goes into the same buffer, so error and success lines end up in one string.
        System.setErr(capture);
        try {
            GenerateLincense.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    private String dir() {
        return tmp.getRoot().getPath();
    }

    @Test
    public void signThenVerifyAndEditedFileFails() throws Exception {
        writePlain(validLicense());
        String out = run("-e", "-d", dir(), "-f", "plain.txt");
        assertTrue(out, out.contains("Validate the license file...success."));
        File signed = new File(tmp.getRoot(), "OCSLicense.config");
        String text = new String(Files.readAllBytes(signed.toPath()));
        // The leading newline makes each key match only at the start of a line.
        assertTrue(text.contains("\nSignature=") && text.contains("\nSignatureV2="));

        out = run("-v", "-d", dir());
        assertTrue(out, out.contains(signed.getPath() + " is correct file."));

        // Changing one value after signing must make the same verify command report failure.
        Files.write(signed.toPath(), text.replace("AvailUsers=1000", "AvailUsers=9000").getBytes());
        out = run("-v", "-d", dir());
        assertTrue(out, out.contains("Failed to valid file"));
    }

    @Test
    public void omcSignsWithoutChecksAndVerifiesInTheSameRun() throws Exception {
        Properties bad = validLicense();
        // A value the -e checks reject; with -eomc no check runs, so no fatal error may appear.
        bad.setProperty("AvailUsers", "-5");
        writePlain(bad);
        // -v in the same run verifies the file that was just written.
        String out = run("-eomc", "-v", "-d", dir(), "-f", "plain.txt");
        assertFalse(out.contains("Fatal error"));
        assertTrue(out, out.contains("OMCLicense.config is correct file."));
        assertFalse(new File(tmp.getRoot(), "OCSLicense.config").exists());
    }

    @Test
    public void badFieldsAreEachReportedAndNothingIsWritten() throws Exception {
        // Each row holds a field, a bad value and the text expected in the one fatal error; a
        // leading space, as in " 10", is rejected like an out-of-range number.
        String[][] cases = {
            {"ExpireDate", "20301331235959", "[ExpireDate] format is YYYYMMDDhhmmss."},
            {"AvailUsers", "2000000001", "[AvailUsers] should be 0 ~ 2000000000."},
            {"AvailUsers", " 10", "[AvailUsers] should be 0 ~ 2000000000."},
            {"CheckUserInterval", "500001", "[CheckUserInterval] should be 1 ~ 500000."},
            {"AlarmFlag", "2", "[AlarmFlag] should be 0 or 1."},
            {"AlarmThreshold", "60|60|90", "[AlarmThreshold] is out of order."},
            {"AlarmThreshold", "100", "[AlarmThreshold] should be 0 ~ 99."},
            {"RejectThreshold", "90|70", "[RejectThreshold] is out of order."},
            {"RejectPct", "10", "did not match in [RejectThreshold] and [RejectPct]."},
            {"AlarmBeforeRejectThreshold", "71", "should be less then the first item of [RejectThreshold]."},
            {"CharingManagerAddress", "192.0.2.256", "[CharingManagerAddress] is incorrent ip address."},
        };
        // Each case starts from the valid set again, so only one field is wrong.
        for (String[] c : cases) {
            Properties p = validLicense();
            p.setProperty(c[0], c[1]);
            writePlain(p);
            String out = run("-e", "-d", dir(), "-f", "plain.txt");
            assertTrue(c[0] + "=" + c[1] + ": " + out, out.contains("Fatal error: ") && out.contains(c[2]));
            // Splitting on "Fatal error" counts its occurrences, which must be exactly one.
            assertEquals(c[0] + "=" + c[1], 1, out.split("Fatal error").length - 1);
            assertTrue(out.contains("Validate the license file...failed."));
            // The folder is shared across cases, so any stray write would also fail every later
            // case.
            assertFalse(new File(tmp.getRoot(), "OCSLicense.config").exists());
        }

        // With the input file gone, the run must fail while reading it.
        new File(tmp.getRoot(), "plain.txt").delete();
        String out = run("-e", "-d", dir(), "-f", "plain.txt");
        assertTrue(out, out.contains("Fatal error: Cannot read the license file."));
    }

    @Test
    public void parameterRules() {
        // Refused: no arguments, -h together with -e, -e together with -v, -e without -f, -eomc
        // without -d, and options missing their values.
        assertFalse(new GenerateLincense().isCorrectParameter(new String[] {}));
        assertFalse(new GenerateLincense().isCorrectParameter(new String[] {"-e", "-d", "x", "-h"}));
        assertFalse(new GenerateLincense().isCorrectParameter(new String[] {"-e", "-v", "-d", "x", "-f", "y"}));
        assertFalse(new GenerateLincense().isCorrectParameter(new String[] {"-e", "-d", "x"}));
        assertFalse(new GenerateLincense().isCorrectParameter(new String[] {"-eomc", "-f", "y"}));
        assertFalse(new GenerateLincense().isCorrectParameter(new String[] {"-v", "-d"}));
        assertFalse(new GenerateLincense().isCorrectParameter(new String[] {"-e", "-d", "x", "-f"}));
        // Option letters are accepted in upper case, and -eomc may be combined with -v.
        assertTrue(new GenerateLincense().isCorrectParameter(new String[] {"-V", "-D", "x"}));
        assertTrue(new GenerateLincense().isCorrectParameter(new String[] {"-eomc", "-v", "-d", "x", "-f", "y"}));

        String out = run("-h");
        // -h alone prints usage that lists -eomc.
        assertTrue(out, out.contains("Usage:") && out.contains("-eomc"));
    }
}
