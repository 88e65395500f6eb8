/*
 * Checks the MD5 and SHA-1 helpers of Encryption on strings, byte arrays and files against
 * MessageDigest, along with the null they return for empty or missing input.
 */
package com.ixbevia.tools.algorithm;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * BigInteger with signum 1 reads the digest as unsigned. The zero padding to 32 hex digits for
     * MD5's 16 bytes, or 40 for SHA-1's 20, restores leading zeros that BigInteger drops.
     */
    private static String hex(String type, byte[] data) throws Exception {
        return String.format("%0" + (type.equals("MD5") ? 32 : 40) + "x", new BigInteger(1, MessageDigest.getInstance(type).digest(data)));
    }

    @Test
    public void digestsOfStringsBytesSignaturesAndFiles() throws Exception {
        // These are the standard MD5 and SHA-1 digests of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encryption.encodeMD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Encryption.encodeSHA1("abc"));
        // A string outside ASCII must be hashed through its UTF-8 bytes.
        assertEquals(hex("MD5", "\u0e08\u0e2d".getBytes("utf-8")), Encryption.encodeMD5("\u0e08\u0e2d"));
        assertEquals(hex("SHA1", new byte[]{0, -1, 15}), Encryption.encodeSHA1(new byte[]{0, -1, 15}));
        // Empty input gives null, not the digest of zero bytes.
        assertNull(Encryption.encodeMD5(""));
        assertNull(Encryption.encodeMD5(new byte[0]));

        // a file over several 1 KB reads, an empty file and a missing one
        byte[] content = new byte[2500];
        // i * 7 wraps when cast to byte, so the file holds varied values rather than a repeated
        // byte.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
        File file = tmp.newFile("data.bin");
        Files.write(file.toPath(), content);
        assertEquals(hex("MD5", content), Encryption.encodeMD5(file));
        assertEquals(hex("SHA1", content), Encryption.encodeSHA1(file));
        // An empty file and a file that does not exist both give null.
        assertNull(Encryption.encodeMD5(tmp.newFile("empty.bin")));
        assertNull(Encryption.encodeSHA1(new File(tmp.getRoot(), "none")));
    }
}
