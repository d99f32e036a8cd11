/*
 * Robolectric tests of the update prompt shown at start-up, run against the stub server. Each test
 * sets the version the server advertises, launches MainActivity, and checks the prompt, the
 * download progress, the toasts and whether any activity is started. The last test checks that a
 * recreated main screen keeps exactly one shown tab. setUp and tearDown give each test its own
 * server through Host.
 */
package com.yl.daofeng;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.sdk.permission.PermissionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the newest dialog is showing and its text contains the new-version phrase, then
     * returns it. Fails after Host.await's time limit.
     */
    private static Dialog awaitPrompt() {
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新版本"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmDownloadsWithProgressAndDeletesAnApkNotSignedAsThisApp() {
        // 5000 zero bytes: the progress dialog's max and progress must both reach this length, and
        // no file may remain afterwards.
        byte[] apk = new byte[5000];
        server.setApk(apk);
        server.setLatestVersion("1.1.0", "发现新版本1.1.0", "修复了已知问题", "以后再说", "立即更新");
        Host.launch();
        Dialog prompt = awaitPrompt();
        String text = Host.screenText(prompt.getWindow().getDecorView());
        // The four strings set on the server appear in this order, one per line, as screenText
        // collects them.
        assertTrue(text.contains("发现新版本1.1.0\n修复了已知问题\n以后再说\n立即更新\n"));

        Host.tap(prompt.findViewById(com.yl.sdk.R.id.alert_dialog_button_confirm));
        // Taken right after the tap and before the download ends, so the cast expects the progress
        // dialog to be the newest dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.await(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DaoFengApp_v1.1.0.apk").exists());
        // Null means no install screen, or any other activity, was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void promptsOnlyForAnotherVersionAndCancelDoesNothing() {
        MainActivity same = Host.launch();
        // Waiting for home content gives the start-up requests time to answer before the no-dialog
        // check.
        Host.await(() -> Host.screenText(same.getWindow().getDecorView()).contains("新人培训课程安排"));
        Host.idle(100);
        assertNull(ShadowDialog.getLatestDialog());

        // 0.9.0 is lower than the running version, yet a prompt is still expected. Any different
        // version triggers it, not only a newer one.
        server.setLatestVersion("0.9.0", "发现新版本", "回到稳定版本", "以后再说", "立即更新");
        Host.launch();
        Dialog prompt = awaitPrompt();
        // Cancel must close the prompt without opening another dialog, toast or activity, which
        // the four checks below cover.
        Host.tap(prompt.findViewById(com.yl.sdk.R.id.alert_dialog_button_cancel));
        assertFalse(prompt.isShowing());
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadClosesTheProgressAndSaysSo() {
        // With no apk set on the server, the test expects the failure toast and then the progress
        // dialog to close.
        server.setApk(null);
        server.setLatestVersion("1.1.0", "发现新版本1.1.0", "修复了已知问题", "以后再说", "立即更新");
        Host.launch();
        Host.tap(awaitPrompt().findViewById(com.yl.sdk.R.id.alert_dialog_button_confirm));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.await(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        // Waited for separately, since the toast and the closing need not happen in the same
        // looper pass.
        Host.await(() -> !progress.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recreatedMainScreenShowsOneHomeTab() {
        // setup drives create, start and resume. The tap then switches to the Mine tab before
        // recreation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.tap(controller.get().findViewById(R.id.navigation_mine_image_view));
        // recreate rebuilds the activity as after a configuration change, so the manager restores
        // the fragments already added.
        controller.recreate();
        MainActivity main = controller.get();
        int shown = 0;
        int tabs = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The image loader keeps a fragment of its own beside the tabs.
            if (fragment instanceof PermissionFragment) {
                tabs++;
                shown += fragment.isHidden() ? 0 : 1;
            }
        }
        // Exactly two tab fragments, one of them not hidden. A tab added a second time after
        // recreate would raise one of these counts.
        assertEquals(2, tabs);
        assertEquals(1, shown);
        // The shown tab is identified by its invite label.
        assertTrue(Host.screenText(main.getWindow().getDecorView()).contains("邀请好友"));
    }
}
