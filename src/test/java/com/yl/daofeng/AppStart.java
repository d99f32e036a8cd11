/*
 * Smoke run of app start-up. It starts the stub server through Host, builds MainActivity with
 * setup, and waits until the notice headline has text. It then runs the looper one more second and
 * prints every visible text of the window. The server is stopped in finally, so a failed wait
 * still releases it.
 */
package com.yl.daofeng;

import android.widget.TextView;

import com.yl.daofeng.activity.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start: the backend stand-in, then MainActivity launched as the launcher does, run
 * until the first calls have answered; prints what the Home tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StubServer server = Host.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final TextView headline = activity.findViewById(com.yl.home.R.id.notice_text_view);
            // Host.await fails the test after its time limit if the headline never gets text.
            Host.await(() -> headline.length() > 0);
            // One more second of fake time lets answers queued after the headline reach the screen
            // before it is printed.
            Host.idle(1000);
            System.out.println("---- Home ----");
            System.out.print(Host.screenText(activity.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }
}
