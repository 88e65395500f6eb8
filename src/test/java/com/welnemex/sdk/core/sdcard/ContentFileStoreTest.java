/*
 * Checks that ContentFileStore writes a value encrypted into a file in the app's files directory,
 * named by the MD5 of its key, and reads it back as plain text. A key that was never saved yields
 * an empty string rather than null or an exception.
 */
package com.welnemex.sdk.core.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixbevia.tools.algorithm.Encryption;
import com.welnemex.sdk.core.util.AesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContentFileStoreTest {

    @Test
    public void savedValueComesBackAndMissingFileGivesEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String value = "{\"order_id\":\"A-17\"}";
        assertTrue(ContentFileStore.saveContent(app, "pending_order", value));
        assertEquals(value, ContentFileStore.loadContent(app, "pending_order"));

        File file = new File(app.getFilesDir(), Encryption.encodeMD5("pending_order"));
        // The raw file is read as UTF-8 text, so the store writes AesCipher's text output rather
        // than binary bytes.
        String onDisk = new String(Files.readAllBytes(file.toPath()), "utf-8");
        assertNotEquals(value, onDisk);
        // A newly made AesCipher decrypts the file, so saving and this check use the same key
        // without sharing an instance.
        assertEquals(value, new AesCipher().decrypt(onDisk));

        assertEquals("", ContentFileStore.loadContent(app, "missing"));
    }
}
