/*
 * Records the screen to a file. A caller binds, gets this instance through RecordBinder, supplies
 * a MediaProjection and optionally a size through setConfig, then calls startRecord. Recording
 * mirrors the projection onto a virtual display that draws into the MediaRecorder's surface. The
 * state field (-1 idle, 1 recording, 2 paused) gates every call. stopRecord finalizes the file,
 * registers it in MediaStore, reports an event and creates a new recorder for the next session;
 * the recorder's own size or duration limits also end recording through stopRecord.
 */
package com.welnemex.sdk.core.component.service;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixbevia.tools.io.FileIOUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.sdcard.EventReporter;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.proxy.BasePluginService;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordScreenPluginService extends BasePluginService {

    private final String logTag = RecordScreenPluginService.class.getSimpleName();

    private MediaProjection mediaProjection;
    private ISDK.RecordListener recordListener = null;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String outputPath = "";
    /**
     * Defaults used only until setConfig runs, which always replaces width and height with a 16:9
     * pair.
     */
    private int videoWidth = 720;
    private int videoHeight = 1080;
    private int dpi = 360;
    private long startTime = 0;

    /**
     * Returned by RecordBinder so bound in-process callers can call the public methods directly.
     */
    private RecordScreenPluginService service = null;

    // -1: idle, 1: recording, 2: paused
    private int state = -1;

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("RecordScreenPluginService_Thread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        state = -1;
        service = this;
        // Recreated after each stop as well, because a released MediaRecorder cannot be configured
        // again.
        mediaRecorder = new MediaRecorder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent itself
        // is not read.
        return START_STICKY;
    }

    /**
     * Must follow a successful prepareRecorder, since the recorder only has a surface after
     * prepare with a SURFACE video source. Returns false if the projection throws
     * IllegalStateException instead of creating the display.
     */
    private boolean startVirtualDisplay() {
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", videoWidth,
                    videoHeight, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
            return virtualDisplay != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * MediaRecorder enforces this order: sources, then output format, then file, size, encoders
     * and limits, then prepare. Moving a setter before setOutputFormat throws
     * IllegalStateException.
     */
    private boolean prepareRecorder() {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 3 * 1024 * 1024 = 3,145,728 bits per second.
        mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        // Recording ends at 150 MiB (157,286,400 bytes) or after 100 seconds, whichever comes
        // first.
        mediaRecorder.setMaxFileSize(150 * 1024 * 1024);
        mediaRecorder.setMaxDuration(100 * 1000);
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    BlackLog.showLogE(logTag, "Maximum Duration Reached");
                    onLimitReached();
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    BlackLog.showLogE(logTag, "Maximum Filesize Reached");
                    onLimitReached();
                }
            }

            // Ends the session like a manual stop and passes the file path to the listener only
            // when stopRecord reports success.
            private void onLimitReached() {
                if (stopRecord()) {
                    recordListener.onRecordStop(outputPath);
                }
            }
        });

        try {
            mediaRecorder.prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the height chooses the output: 720 gives 1280x720, 1080 gives 1920x1080, and any other
     * height falls back to 1280x720. The passed width is only logged; dpi is stored as given.
     */
    public void setConfig(int videoWidth, int videoHeight, int dpi) {
        // The requested height selects a 16:9 output size
        if (videoHeight == 720) {
            this.videoWidth = 1280;
            this.videoHeight = videoHeight;
        } else if (videoHeight == 1080){
            this.videoWidth = 1920;
            this.videoHeight = videoHeight;
        } else {
            this.videoWidth = 1280;
            this.videoHeight = 720;
        }
        this.dpi = dpi;
        BlackLog.showLogI(logTag, "原始 -> " + "width = " + videoWidth + " height = " + videoHeight + " dpi = " + dpi);
        BlackLog.showLogI(logTag, "转化 -> " + "width = " + this.videoWidth + " height = " + this.videoHeight + " dpi = " + this.dpi);
    }

    public void setMediaProject(MediaProjection mediaProject) {
        mediaProjection = mediaProject;
    }

    /**
     * Fails with a 0 event when no projection is set, a session is already recording or paused,
     * the path is empty or the listener is null.
     */
    public boolean startRecord(String outPath, ISDK.RecordListener listener) {
        if (mediaProjection == null || state != -1) {
            EventReporter.reportRecordEvent(that, "recordscreen_start", 0, 0, 0);
            return false;
        }
        if (!TextUtils.isEmpty(outPath) && listener != null) {
            this.outputPath = outPath;
            this.recordListener = listener;
            // Short-circuit evaluation creates the virtual display only after prepare succeeds; on
            // either failure reset returns the recorder to its initial state so a later start can
            // configure it again.
            if (!prepareRecorder() || !startVirtualDisplay()) {
                mediaRecorder.reset();
                EventReporter.reportRecordEvent(that, "recordscreen_start", 0, 0, 0);
                return false;
            }
            mediaRecorder.start();
            state = 1;
            // Later used as the duration baseline for MediaStore and sent with the stop event.
            startTime = System.currentTimeMillis();
            EventReporter.reportRecordEvent(that, "recordscreen_start", 1, 0, 0);
            return true;
        } else {
            EventReporter.reportRecordEvent(that, "recordscreen_start", 0, 0, 0);
            return false;
        }

    }

    /**
     * MediaRecorder.pause exists only from API 24 (N), so on older devices this returns false and
     * the state stays 1.
     */
    public boolean pauseRecord() {
        if (state ==1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.pause();
            state = 2;
            return true;
        }
        return false;
    }

    public boolean resumeRecord() {
        if (state == 2) {
            mediaRecorder.resume();
            state = 1;
            return true;
        }
        return false;
    }

    /**
     * Accepts both the recording and the paused state. stop must run before reset and release so
     * the file is finalized before insertIntoMediaStore reads its path and size.
     */
    public boolean stopRecord() {
        if (state == -1) {
            EventReporter.reportRecordEvent(that, "recordscreen_stop", 0, 0, 0);
            return false;
        }
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        virtualDisplay.release();
        state = -1;
        insertIntoMediaStore(outputPath);
        long fileSize = FileIOUtils.getFileSize(outputPath);
        EventReporter.reportRecordEvent(that, "recordscreen_stop", 1, startTime , fileSize);
        // Cleared only after insertIntoMediaStore has computed the duration from it.
        startTime = 0;
        return true;
    }

    public class RecordBinder extends Binder {

        public RecordScreenPluginService getServiceObject() {
            return RecordScreenPluginService.this.service;
        }

    }

    /**
     * Uses raw MediaStore column names; taken, modified and added times all use the same millis
     * value.
     */
    private ContentValues buildMediaValues(Context context, File file, long currentTimeMillis) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", file.getName());
        contentValues.put("_display_name", file.getName());
        String mime = getMimeType(file.getName());
        contentValues.put("mime_type", mime);
        contentValues.put("datetaken", currentTimeMillis);
        contentValues.put("date_modified", currentTimeMillis);
        contentValues.put("date_added", currentTimeMillis);
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("_size", file.length());
        // A start time from currentTimeMillis is far above this bound while the 0 reset value is
        // below it, so duration is added only for an active session.
        if (startTime > 1504195200)
            contentValues.put("duration", System.currentTimeMillis() - startTime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentValues.put("width",  videoWidth);
            contentValues.put("height", videoHeight);
        }
        return contentValues;
    }

    /**
     * Matches the file suffix case-insensitively; for example "clip.3GP" gives video/3gp and any
     * unknown suffix is stored as video/mp4, whatever format was actually written.
     */
    private String getMimeType(String videoName) {
        String type = videoName.toLowerCase();
        if (type.endsWith("mp4") || type.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (type.endsWith("3gp")) {
            return "video/3gp";
        } else {
            // 默认存储成mp4
            return "video/mp4";
        }
    }

    /**
     * Does nothing for an empty path or a missing file; the URI returned by insert is only logged.
     */
    private void insertIntoMediaStore(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File recordedFile = new File(filePath);
        if (!recordedFile.exists()) {
            return;
        }

        ContentResolver resolver = that.getContentResolver();
        ContentValues mediaValues = buildMediaValues(that, recordedFile, System.currentTimeMillis());
        BlackLog.showLogI(logTag, String.valueOf(resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaValues)));
    }

}
