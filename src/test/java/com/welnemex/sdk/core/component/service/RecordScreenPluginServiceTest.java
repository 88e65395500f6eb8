/*
 * Binds RecordScreenPluginService through ProxyService and drives its recorder through start,
 * pause, resume and stop, first without a media projection and then with one. It then checks the
 * start and stop events it reported to the local SdkServer's "/event/report", in order, each with
 * its result. The server is started before each test and stopped after it, so the reports land in
 * that test's server.
 */
package com.welnemex.sdk.core.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityOptions;
import android.content.Context;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.proxy.ProxyService;
import com.welnemex.sdk.frame.proxy.internal.BIntent;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenPluginServiceTest {

    /** The system's side of a screen-capture grant (the user's consent is not in a test). */
    static class Grant implements IMediaProjection {
        public void start(IMediaProjectionCallback c) { }
        public void stop() { }
        public boolean canProjectAudio() { return true; }
        public boolean canProjectVideo() { return true; }
        public boolean canProjectSecureVideo() { return false; }
        /**
         * Passes the flags through unchanged, and isValid below is always true, so the projection
         * stays usable for every recording in the test.
         */
        public int applyVirtualDisplayFlags(int flags) { return flags; }
        public void registerCallback(IMediaProjectionCallback c) { }
        public void unregisterCallback(IMediaProjectionCallback c) { }
        public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        public int getTaskId() { return -1; }
        public void setLaunchCookie(ActivityOptions.LaunchCookie c) { }
        public void setTaskId(int id) { }
        public boolean isValid() { return true; }
        public void notifyVirtualDisplayCreated(int id) { }
        public IBinder asBinder() { return new Binder(); }
    }

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void boundServiceRecordsThroughItsStatesAndReportsEvents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BIntent intent = new BIntent(app, RecordScreenPluginService.class);
        // ProxyService is created with a BIntent that names RecordScreenPluginService. Its onBind
        // answer is a RecordBinder, which hands out the service object itself.
        IBinder binder = Robolectric.buildService(ProxyService.class, intent).create().get().onBind(intent);
        RecordScreenPluginService recorder = ((RecordScreenPluginService.RecordBinder) binder).getServiceObject();
        String out = new File(app.getCacheDir(), "rec.mp4").getPath();
        // Ignores the path it receives; the test only needs a non-null listener.
        ISDK.RecordListener listener = path -> { };

        // Without a MediaProjection, start, pause and stop all fail.
        assertFalse(recorder.startRecord(out, listener));
        assertFalse(recorder.pauseRecord());
        assertFalse(recorder.stopRecord());

        MediaProjection projection = new MediaProjection(app, new Grant());
        // Recent Android versions will not create a virtual display from a projection with no
        // registered callback, so one is registered before the recorder gets it.
        projection.registerCallback(new MediaProjection.Callback() { }, null);
        recorder.setMediaProject(projection);
        // A null listener is refused even once a projection is present.
        assertFalse(recorder.startRecord(out, null));
        // Only one recording at a time: a second start fails, and resume fails while nothing is
        // paused.
        assertTrue(recorder.startRecord(out, listener));
        assertFalse(recorder.startRecord(out, listener));
        assertFalse(recorder.resumeRecord());
        // Pausing twice fails the second time, and resume succeeds only after a pause.
        assertTrue(recorder.pauseRecord());
        assertFalse(recorder.pauseRecord());
        assertTrue(recorder.resumeRecord());
        assertTrue(recorder.stopRecord());
        // a second recording on the same service; pausing needs API 24
        assertTrue(recorder.startRecord(out, listener));
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT set to 23, pauseRecord refuses. The real level is restored before
        // stopRecord so that the rest of the run sees it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        assertFalse(recorder.pauseRecord());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertTrue(recorder.stopRecord());

        // Reports are sent asynchronously, so the test waits up to 5 s for all eight.
        SdkTestSupport.waitFor(() -> server.getReceived("/event/report").size() == 8, 5000);
        List<String> events = new ArrayList<>();
        for (Map<String, String> p : server.getReceived("/event/report")) {
            events.add(p.get("event") + ":" + p.get("result"));
        }
        // 1 means success and 0 failure. The eight reports are, in order: start and stop without a
        // projection (0, 0), start with a null listener (0), the first recording's start (1), the
        // refused second start (0), its stop (1), and the second recording's start and stop (1,
        // 1). Pause and resume send no reports.
        assertEquals(Arrays.asList("recordscreen_start:0", "recordscreen_stop:0", "recordscreen_start:0",
                "recordscreen_start:1", "recordscreen_start:0", "recordscreen_stop:1", "recordscreen_start:1",
                "recordscreen_stop:1"), events);
    }
}
