/*
 * Runs RSAUtil.main, captures its four output lines and checks that the first three carry
 * uppercase hex and that the fourth repeats the signature. It then checks that
 * FileCryptor.doDecrypt, given the first line's text and the signature joined with the third line,
 * returns the expected plaintext.
 */
package com.hp.ocs.security.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.hp.ocs.security.FileCryptor;

public class RSAUtilTest {
    @Test
    public void mainPrintsHexThatDecryptsBack() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            RSAUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Splits on both line-ending styles so the count holds on any platform.
        String[] lines = buf.toString().split("\\r?\\n");
        assertEquals(4, lines.length);
        String text = lines[0].substring("DoEncrypt: ".length());
        String signature = lines[1].substring("Signature: ".length());
        for (String hex : new String[] {text, signature, lines[2]}) {
            assertTrue(hex, hex.matches("([0-9A-F]{2})+"));
        }
        assertEquals(signature, lines[3]);
        assertEquals("sdfjejhjjhajfg00000012004234", new FileCryptor().doDecrypt(text, signature + lines[2]));
    }
}
