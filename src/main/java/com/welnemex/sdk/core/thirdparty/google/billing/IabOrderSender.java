/*
 * Reports stored pay results from one background thread and deletes each result the server
 * accepts. running and requested are only touched under the class lock. The thread clears
 * requested at the top of each round and exits when it finds the flag clear, so a start that lands
 * mid-round always gets one more round.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.request.SdkPayResult;
import com.welnemex.sdk.core.sdcard.PayResultNotifier;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.List;

/**
 * A background sender: resends the pending pay results of IabOrderDbHelper until the SDK's server
 * takes them, deleting each one taken. One runs at a time; a start while it runs asks it for
 * another round (with the context it was given last). It gives up after MAX_ROUNDS rounds without
 * success (the next start resumes).
 */
public class IabOrderSender {

    private static final String TAG = "IabOrderSender";
    private static final int MAX_ROUNDS = 20;
    private static final long ROUND_WAIT_MS = 3000;

    private static boolean running;
    private static boolean requested;
    private static Context appContext;

    public static synchronized void startSending(Context context) {
        requested = true;
        appContext = context.getApplicationContext();
        if (running) {
            return;
        }
        running = true;
        new Thread() {
            @Override
            public void run() {
                // rounds counts only the rounds that left results behind, over this thread's whole
                // life; a later thread starts again at zero.
                int rounds = 0;
                while (true) {
                    Context ctx;
                    synchronized (IabOrderSender.class) {
                        // Clearing running in the same locked block as the check means that a
                        // start arriving after this exit sees running false and launches a new
                        // thread.
                        if (!requested) {
                            running = false;
                            return;
                        }
                        requested = false;
                        ctx = appContext;
                    }
                    IabOrderDbHelper db = new IabOrderDbHelper(ctx);
                    List<SdkPayResult> pending = db.getPayResults();
                    int left = 0;
                    for (SdkPayResult result : pending) {
                        if (PayResultNotifier.notifyPayResult(ctx, result) == BaseEntity.Response.STATE_SUCCESS) {
                            db.deletePayResult(result);
                        } else {
                            left++;
                        }
                    }
                    BlackLog.showLogD(TAG, "sent " + pending.size() + " pay results, left " + left);
                    // ++rounds runs only when left > 0. Example: if results fail every time, the
                    // 20th failing round makes 20 < 20 false, so no re-request is made. The loop
                    // then exits at the next check, unless a start came in meanwhile.
                    if (left > 0 && ++rounds < MAX_ROUNDS) {
                        try {
                            sleep(ROUND_WAIT_MS);
                        } catch (InterruptedException ignored) {
                        }
                        synchronized (IabOrderSender.class) {
                            requested = true;
                        }
                    }
                }
            }
        }.start();
    }
}
