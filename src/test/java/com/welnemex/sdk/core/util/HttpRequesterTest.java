/*
 * Checks HttpRequester.downloadFile against the local SDK server and a plain JDK HttpServer, plus
 * CoreUtils input checks. downloadFile returns true when the whole body is on disk and gives the
 * listener the file size. On failure it returns false and passes an ErrorInfo. The temporary
 * folder gives each test a fresh root.
 */
package com.welnemex.sdk.core.util;

import static org.junit.Assert.*;

import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.listener.file.DownloadListener;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadFromTheServer() throws Exception {
        SdkServer server = SdkTestSupport.startServer();
        // Sizes and errors are added in call order, so indices 0 to 3 match the four downloadFile
        // calls below.
        List<Object> heard = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onSuccess(File file, long fileSize) { heard.add(fileSize); }
            public void onError(ErrorInfo errorInfo) { heard.add(errorInfo); }
        };
        try {
            byte[] content = new byte[3000];
            // The cast wraps at 256, so byte i holds i mod 256; for example i = 300 gives 44.
            for (int i = 0; i < content.length; i++) content[i] = (byte) i;
            String url = server.events.serveFile(content);
            // Directories a/b do not exist yet, so the successful download shows that downloadFile
            // creates the parents.
            File file = new File(tmp.getRoot(), "a/b/res.bin");
            assertTrue(HttpRequester.downloadFile(url, file, listener));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            // a file of another size is fetched again
            Files.write(file.toPath(), new byte[10]);
            assertTrue(HttpRequester.downloadFile(url, file, listener));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            assertFalse(HttpRequester.downloadFile(IConfig.getSdkServerUrl() + "/missing", file, listener));
            assertFalse(HttpRequester.downloadFile("", file, listener));
            assertEquals(List.of(3000L, 3000L), heard.subList(0, 2));
            // A missing path on the server fails with state -1015.
            assertEquals(-1015, ((ErrorInfo) heard.get(2)).getState());
            // An empty URL fails before any request, passing the shared ErrorCodes.INVALID_PARAMS
            // instance itself.
            assertSame(ErrorCodes.INVALID_PARAMS, heard.get(3));
        } finally {
            // The served files are stopped before the server, and in a finally block, so a failed
            // assertion still releases them.
            server.events.stopFiles();
            server.stop();
        }
    }

    @Test
    public void downloadWithoutContentLength() throws Exception {
        byte[] content = "sent in chunks".getBytes("UTF-8");
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/file", exchange -> {
            // A response length of 0 makes the JDK server send a chunked body with no
            // Content-Length, so downloadFile must read until the stream ends.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        chunked.start();
        try {
            File file = new File(tmp.getRoot(), "chunked.bin");
            String url = "http://" + chunked.getAddress().getAddress().getHostAddress() + ":" + chunked.getAddress().getPort() + "/file";
            // A null listener is accepted on success.
            assertTrue(HttpRequester.downloadFile(url, file, null));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void inputChecks() {
        // An email needs a dotted domain; isHttpUrl must match the whole string and gives false
        // for null; a password of 16 characters passes and 17 fail.
        assertTrue(CoreUtils.isEmail("ann.lee-2@mail.example.com"));
        assertFalse(CoreUtils.isEmail("ann@localhost"));
        assertFalse(CoreUtils.isHttpUrl("see https://a.b"));
        assertFalse(CoreUtils.isHttpUrl(null));
        assertTrue(CoreUtils.isValidPasswordLength("1234567890123456"));
        assertFalse(CoreUtils.isValidPasswordLength("12345678901234567"));
    }
}
