/*
 * Robolectric tests for the invite page opened from the main screen, each run against a stub
 * server that is started before and stopped after every test. The first test logs in a certified
 * user, waits for the QR image and the invitation code, then taps the share icon. It checks that a
 * chooser wraps an image send intent whose stream is the MediaStore row the resolver was primed to
 * insert, and that the saved picture has the background's size. The second test checks that a
 * guest is sent to login from both sales and invite, and that an uncertified user only gets a
 * toast.
 */
package com.yl.home;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.home.activity.InvitePeopleActivity;
import com.yl.mine.activity.LoginRegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import stubserver.StubServer;

import static com.yl.daofeng.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InviteTest.FileImageDecoder.class)
public class InviteTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees its own server state.
     */
    private StubServer server;

    /** Decodes image files as Android does; Robolectric's own shadow lacks SDK 35's file entry. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Wraps the file descriptor in a FileInputStream and hands it to the shadow's input-stream
         * path with an 8192-byte buffer; the length and preferAnimation arguments are not used.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void invitePageShowsQrAndCodeAndSharesTheMergedPicture() {
        MainActivity main = Host.logIn("13800000001", "abc123");
        // Waits until the stored certification flag reads "1", so the invite tap takes the
        // certified branch rather than the toast path the other test checks.
        Host.await(() -> "1".equals(main.getSharedPreferences("userInfo", 0).getString("DFRZ_BZ", null)));
        Host.tap(main.findViewById(R.id.invite_img));
        InvitePeopleActivity invite = Host.next(InvitePeopleActivity.class);
        ImageView qr = invite.findViewById(R.id.er_code_image_view);
        // The QR drawable arrives asynchronously; each poll idles 250 ms so the loader can
        // progress before the check.
        Host.await(() -> {
            Host.idle(250);
            return qr.getDrawable() != null;
        });
        assertEquals("440106001", text(invite, R.id.er_code_text_view));

        ImageView share = invite.findViewById(com.yl.sdk.R.id.title_plus_img);
        assertEquals(R.drawable.fenxiang, shadowOf(share.getDrawable()).getCreatedFromResId());
        ContentResolver resolver = invite.getContentResolver();
        // With the counter at 0, the first insert lands on id 1, which is the row built next; the
        // test later expects this row as the shared stream.
        shadowOf(resolver).setNextDatabaseIdForInserts(0);
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Whatever the app writes into that row lands in stored, which is checked to be non-empty
        // below.
        shadowOf(resolver).registerOutputStream(row, stored);
        Application app = RuntimeEnvironment.getApplication();
        Host.tap(share);
        // Peeking does not consume the started intent, so getNextStartedActivity can still take it
        // below.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);
        // Only the bounds are decoded, so the saved file's size is read without building a bitmap.
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "yl/daofeng/share.png").getPath(), saved);
        Bitmap background = BitmapFactory.decodeResource(invite.getResources(), R.drawable.ercode_background);
        // Comparing "WxH" strings makes a failure show both dimensions at once; the merged picture
        // must be exactly the background's size.
        assertEquals(background.getWidth() + "x" + background.getHeight(), saved.outWidth + "x" + saved.outHeight);
    }

    @Test
    public void inviteAndSalesNeedLoginAndInviteNeedsCertification() {
        // A guest launch has no stored login, so both the sales and invite icons must open the
        // login page.
        MainActivity guest = Host.launch();
        Host.tap(guest.findViewById(R.id.sales_img));
        Host.next(LoginRegisterActivity.class);
        Host.tap(guest.findViewById(R.id.invite_img));
        Host.next(LoginRegisterActivity.class);

        MainActivity main = Host.logIn("13900000006", "abc123");
        // This user's flag reads "0", meaning not certified.
        Host.await(() -> "0".equals(main.getSharedPreferences("userInfo", 0).getString("DFRZ_BZ", null)));
        Host.tap(main.findViewById(R.id.invite_img));
        assertEquals("您还未通过实名认证", ShadowToast.getTextOfLatestToast());
        // Null means the refused tap started no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
