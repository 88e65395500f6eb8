/*
 * Checks that NetUtil.SynAccess posts a signed form request to the local server and parses each
 * reply into a BaseEntity.Response, success or failure. It also checks ZipFileUtil's whole
 * extraction, single-entry extraction and directory delete. Since the server checks the sign, a
 * success shows that the client signed exactly the fields it sent.
 */
package com.welnemex.sdk.frame.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.welnemex.sdk.core.data.request.common.BaseRequest;
import com.welnemex.sdk.core.data.request.event.EventRequest;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FrameUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void netUtilPostsSignedForm() throws Exception {
        SdkServer server = SdkTestSupport.startServer();
        try {
            // the stand-in refuses a bad sign: values needing encoding are signed raw, empty ones left out
            Context ctx = RuntimeEnvironment.getApplication();
            // The value contains "&" and "=", which form encoding must escape, yet the server
            // reads it back intact; the empty server_id is dropped from the form.
            BaseEntity.Response response = NetUtil.SynAccess(new EventRequest(ctx, "role_enter").put("role_name", "Ann & Bo=1").put("server_id", ""));
            assertTrue(response.getRawResponse(), response.isSuccess());
            assertEquals("role_enter", response.getDataJSON().getString("event"));
            Map<String, String> got = server.getReceived("/event/report").get(0);
            assertEquals("Ann & Bo=1", got.get("role_name"));
            assertFalse(got.containsKey("server_id"));
            // a refusal, and a reply that is no JSON (unknown path), parse as failures
            BaseEntity.Response refused = NetUtil.SynAccess(new EventRequest(ctx, null));
            assertEquals("0 no event", refused.getError().getState() + " " + refused.getErrorMsg());
            // An anonymous request to a path the server does not serve; its reply is not JSON and
            // parses as STATE_FAIL.
            BaseRequest unknown = new BaseRequest(ctx) {
                protected String getRequestPath() { return "/none"; }
            };
            assertEquals(BaseEntity.Response.STATE_FAIL, NetUtil.SynAccess(unknown).getError().getState());
        } finally {
            server.stop();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void zipUnpackOneEntryAndDelete() throws Exception {
        File zip = tmp.newFile("res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry's content is its own name, so reading a file shows which entry landed
            // where.
            for (String name : new String[]{"a.txt", "dir/b.txt", "../out2/c.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        File dir = new File(tmp.getRoot(), "out");
        // The result is still true even though one entry was skipped.
        assertTrue(ZipFileUtil.decompressionWholeZipFile(zip, dir));
        assertEquals("a.txt", read(new File(dir, "a.txt")));
        assertEquals("dir/b.txt", read(new File(dir, "dir/b.txt")));
        // an entry reaching out of the target, even into a same-prefix sibling, is skipped
        assertFalse(new File(tmp.getRoot(), "out2/c.txt").exists());

        // The entry is found by its last name part: "b.txt" matches "dir/b.txt", and the returned
        // file holds that entry's content.
        assertEquals("dir/b.txt", read(ZipFileUtil.getZipOneFile(zip, "b.txt", new File(tmp.getRoot(), "one"))));
        // A zip file that does not exist gives false.
        assertFalse(ZipFileUtil.decompressionWholeZipFile(new File(tmp.getRoot(), "none.zip"), dir));
        // The whole extracted tree is removed, not just an empty directory.
        assertTrue(ZipFileUtil.deleteZipDir(dir.getPath()));
        assertFalse(dir.exists());
    }
}
