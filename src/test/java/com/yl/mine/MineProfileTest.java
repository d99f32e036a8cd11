/*
 * Robolectric tests for the profile, real-name certification and bank card screens, each run
 * against a stub server started before the test and stopped after it. Each test logs in, opens a
 * screen from the Mine tab through Host, types and taps, and then polls with Host.await until the
 * asynchronous server work shows up as a toast, a view state or a stored preference. Photos never
 * come from a real gallery: pickPhoto answers the screen's ACTION_PICK with a content Uri backed
 * by a solid PNG, and showsPhoto renders an ImageView and checks that its centre pixel has that
 * PNG's colour. Native graphics mode is what lets that rendering produce real pixels.
 */
package com.yl.mine;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.mine.activity.BankCardActivity;
import com.yl.mine.activity.IdentificationActivity;
import com.yl.mine.activity.UserDataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import stubserver.Images;
import stubserver.StubServer;

import static com.yl.daofeng.Host.openFromMineTab;
import static com.yl.daofeng.Host.text;
import static com.yl.daofeng.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** My data, real-name certification and bank card, with photos picked from the gallery. */
// ClickUtil's 600 ms tap guard reads System.currentTimeMillis; instrumenting com.yl.utils makes it
// read Robolectric's clock, which Host.tap advances by 700 ms before each tap.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineProfileTest {
    /** The gallery's picture: one colour that no seed picture has, so a view showing it can be told from the seed's. */
    private static final String PHOTO_COLOUR = "#6c3483";
    /**
     * Started in setUp and stopped in tearDown, so every test talks to its own running server.
     */
    private StubServer server;
    /**
     * Counts the pictures picked in the current test. It is incremented before use, so the first
     * Uri ends in 1. JUnit makes a new instance for each test, so the count starts from zero every
     * time.
     */
    private int photos;

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myDataSavesNicknameGenderUpperCodeAndHeadPhoto() {
        // The first assertions check the seeded profile before any edit, so the later reads can
        // only pass if the save changed them.
        UserDataActivity data = openFromMineTab(Host.logIn("13900000006", "abc123"), R.id.mine_data_layout, UserDataActivity.class);
        assertEquals("磊子", text(data, R.id.user_data_nickname_edit));
        assertEquals("男", text(data, R.id.user_data_sax_text));
        assertEquals("北京市 北京市 朝阳区", text(data, R.id.user_data_area_text));
        assertEquals("110105001", text(data, R.id.user_data_invitation_text));
        ImageView head = data.findViewById(R.id.user_data_head_img);
        // The head upload is asynchronous, so the test waits until the image view actually renders
        // the picked colour.
        pickPhoto(data, data.findViewById(R.id.user_data_head_frame_layout));
        Host.await(() -> showsPhoto(head));

        Host.tap(data.findViewById(R.id.name_edit_img));
        type(data, R.id.user_data_nickname_edit, "磊哥");
        Host.tap(data.findViewById(R.id.sax_img));
        Host.tap(data.findViewById(R.id.sax_woman_radio_button));
        // Goes through the confirmation dialog that clears the field before the new upper code is
        // typed.
        editUpperCode(data, "440106001");
        Host.tap(data.findViewById(R.id.user_data_submit_button));
        // The screen finishes itself only on a successful save, so finishing is the signal that
        // the server accepted the edit.
        Host.await(data::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A second login and a newly opened screen must show the saved values, including the
        // nickname in the Mine tab header. The upper code now appears in its own edit field.
        MainActivity main = Host.logIn("13900000006", "abc123");
        data = openFromMineTab(main, R.id.mine_data_layout, UserDataActivity.class);
        assertEquals("磊哥", text(main, R.id.mine_logined_username_text_view));
        assertEquals("磊哥", text(data, R.id.user_data_nickname_edit));
        assertEquals("女", text(data, R.id.user_data_sax_text));
        assertEquals("440106001", text(data, R.id.upper_invitation_edit_text));
        ImageView shown = data.findViewById(R.id.user_data_head_img);
        Host.await(() -> showsPhoto(shown));
    }

    @Test
    public void myDataTakesASecondHeadPhoto() {
        UserDataActivity data = openFromMineTab(Host.logIn("13900000006", "abc123"), R.id.mine_data_layout, UserDataActivity.class);
        // The uploaded head picture's path is kept under DFUSE_TPLJ in these preferences. Waiting
        // for "upload1." and then "upload2." shows that a second pick uploads again and replaces
        // the stored path.
        SharedPreferences prefs = data.getSharedPreferences("userInfo", 0);
        pickPhoto(data, data.findViewById(R.id.user_data_head_frame_layout));
        Host.await(() -> prefs.getString("DFUSE_TPLJ", "").contains("upload1."));
        pickPhoto(data, data.findViewById(R.id.user_data_head_frame_layout));
        Host.await(() -> prefs.getString("DFUSE_TPLJ", "").contains("upload2."));
    }

    @Test
    public void myDataOpensWithNoStoredUpperCode() {
        MainActivity main = Host.logIn("13900000006", "abc123");
        // Removing DFSJ_BM and building the activity directly, not through the Mine tab, checks
        // that the screen still opens and leaves the upper code field empty.
        main.getSharedPreferences("userInfo", 0).edit().remove("DFSJ_BM").commit();
        UserDataActivity data = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        assertEquals("磊子", text(data, R.id.user_data_nickname_edit));
        assertEquals("", text(data, R.id.upper_invitation_edit_text));
    }

    @Test
    public void myDataOffersTheSettingsWhenStorageIsRefused() {
        MainActivity main = Host.logIn("13900000006", "abc123");
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The permission is denied before the screen opens, so the screen's request is recorded
        // and can be answered by hand below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        UserDataActivity data = openFromMineTab(main, R.id.mine_data_layout, UserDataActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(data).getLastRequestedPermission();
        assertEquals(storage, asked.requestedPermissions[0]);
        // With the rationale flag set, the denial is delivered directly. The screen must then show
        // a prompt whose positive button opens this app's details page in Settings.
        shadowOf(data.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        data.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no settings prompt", prompt);
        assertEquals("为保证DaoFeng正常使用，请在应用权限设置中打开'存储'权限", shadowOf(prompt).getMessage().toString());
        Host.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(data).getNextStartedActivity().getAction());
    }

    @Test
    public void myDataRefusesBadUpperCodes() {
        UserDataActivity data = openFromMineTab(Host.logIn("13900000006", "abc123"), R.id.mine_data_layout, UserDataActivity.class);
        // The user's own invitation code is refused locally, so the toast is checked at once. An
        // unknown code needs a server round trip, so it is awaited. In both cases the screen stays
        // open.
        editUpperCode(data, "110105001");
        Host.tap(data.findViewById(R.id.user_data_submit_button));
        assertEquals("上级邀请码不能是自己的邀请码", ShadowToast.getTextOfLatestToast());
        type(data, R.id.upper_invitation_edit_text, "999999001");
        Host.tap(data.findViewById(R.id.user_data_submit_button));
        Host.await(() -> "上级邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(data.isFinishing());
    }

    @Test
    public void certificationWithThreePhotosMakesTheUserCertified() {
        MainActivity main = Host.logIn("13900000006", "abc123");
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        // The status text is checked before certification, so the later "已认证" proves a change.
        assertEquals("未认证", text(main, R.id.identification_status_text));
        IdentificationActivity id = openFromMineTab(main, R.id.real_name_authentication_layout, IdentificationActivity.class);
        type(id, R.id.real_name_edit, "张磊");
        type(id, R.id.ID_edit, "110105199003071239");
        // One success toast for each image, in the same order as the views. Each pick waits for
        // its own toast before the next one starts, so the uploads never overlap.
        String[] uploaded = {"身份证正面上传成功", "身份证反面上传成功", "学历图片上传成功"};
        int[] images = {R.id.id_face_img, R.id.id_back_img, R.id.education_background_img};
        for (int i = 0; i < 3; i++) {
            pickPhoto(id, id.findViewById(images[i]));
            // Copied into a local because the lambda cannot capture the loop variable i.
            String toast = uploaded[i];
            Host.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        Host.tap(id.findViewById(R.id.identification_submit_button));
        Host.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submission the submit button is hidden.
        assertEquals(View.GONE, id.findViewById(R.id.identification_submit_button).getVisibility());

        // Relaunching the main screen reloads the Mine tab, and the status is awaited until the
        // refreshed certification state arrives.
        main = Host.launch();
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        TextView status = main.findViewById(R.id.identification_status_text);
        Host.await(() -> "已认证".contentEquals(status.getText()));
    }

    @Test
    public void certificationRefusesABadIdNumberAndMissingPhotos() {
        MainActivity main = Host.logIn("13900000006", "abc123");
        IdentificationActivity id = openFromMineTab(main, R.id.real_name_authentication_layout, IdentificationActivity.class);
        type(id, R.id.real_name_edit, "张磊");
        // This number differs from the valid one only in its last digit, and the format check
        // refuses it before anything else. With the valid number, the missing photos are the next
        // thing refused.
        type(id, R.id.ID_edit, "110105199003071230");
        Host.tap(id.findViewById(R.id.identification_submit_button));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        type(id, R.id.ID_edit, "110105199003071239");
        Host.tap(id.findViewById(R.id.identification_submit_button));
        assertEquals("请先上传全部图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankCardSubmittedThenShownReadOnlyWithItsPicture() {
        MainActivity main = Host.logIn("13900000006", "abc123");
        BankCardActivity card = openFromMineTab(main, R.id.mine_bank_card_layout, BankCardActivity.class);
        View form = card.findViewById(R.id.bank_card_layout);
        // The form is hidden until the screen has loaded, so typing waits for it to become
        // visible.
        Host.await(() -> form.getVisibility() == View.VISIBLE);
        type(card, R.id.cardholder_name_edit, "张磊");
        type(card, R.id.bank_card_code_edit, "6217000010001234567");
        type(card, R.id.opening_card_name_edit, "中国建设银行");
        pickPhoto(card, card.findViewById(R.id.bank_card_face_img));
        Host.await(() -> "银行卡正面上传成功".equals(ShadowToast.getTextOfLatestToast()));
        Host.tap(card.findViewById(R.id.bank_card_submit_button));
        Host.await(() -> "银行卡信息提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reopening the screen after a submission shows the saved card read-only: the submit
        // button is gone, the fields cannot take focus, the picture cannot be tapped again, and it
        // still renders the uploaded colour.
        BankCardActivity again = openFromMineTab(main, R.id.mine_bank_card_layout, BankCardActivity.class);
        View submit = again.findViewById(R.id.bank_card_submit_button);
        Host.await(() -> submit.getVisibility() == View.GONE);
        assertEquals("张磊", text(again, R.id.cardholder_name_edit));
        assertEquals("6217000010001234567", text(again, R.id.bank_card_code_edit));
        assertEquals("中国建设银行", text(again, R.id.opening_card_name_edit));
        assertFalse(again.findViewById(R.id.cardholder_name_edit).isFocusable());
        ImageView picture = again.findViewById(R.id.bank_card_face_img);
        assertFalse(picture.isClickable());
        Host.await(() -> showsPhoto(picture));
    }

    @Test
    public void bankCardRefusesAMissingPhotoAndABadNumber() {
        BankCardActivity card = openFromMineTab(Host.logIn("13900000006", "abc123"), R.id.mine_bank_card_layout, BankCardActivity.class);
        View form = card.findViewById(R.id.bank_card_layout);
        Host.await(() -> form.getVisibility() == View.VISIBLE);
        type(card, R.id.cardholder_name_edit, "张磊");
        // The number is too short, but the missing photo is refused first. Only after a photo is
        // uploaded does the number check report its error.
        type(card, R.id.bank_card_code_edit, "6217");
        type(card, R.id.opening_card_name_edit, "中国建设银行");
        Host.tap(card.findViewById(R.id.bank_card_submit_button));
        assertEquals("请上传银行卡正面照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(card, card.findViewById(R.id.bank_card_face_img));
        Host.await(() -> "银行卡正面上传成功".equals(ShadowToast.getTextOfLatestToast()));
        Host.tap(card.findViewById(R.id.bank_card_submit_button));
        Host.await(() -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void editUpperCode(UserDataActivity data, String code) {
        // Tapping the icon opens a dialog. Its positive button must empty the field before the new
        // code is typed.
        Host.tap(data.findViewById(R.id.upper_invitation_img));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", text(data, R.id.upper_invitation_edit_text));
        type(data, R.id.upper_invitation_edit_text, code);
    }

    /** Taps the image, then answers the gallery's ACTION_PICK with a content Uri of a picture. */
    private void pickPhoto(Activity activity, View image) {
        // Tapping the image must start exactly one ACTION_PICK, and it is taken from the shadow's
        // queue here.
        Host.tap(image);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A distinct Uri for each pick, so a second pick in the same test is never treated as the
        // first picture.
        Uri uri = Uri.parse("content://media/external/images/media/" + (++photos));
        byte[] png = Images.solid(120, 80, PHOTO_COLOUR);
        // The supplier makes a fresh stream on every call, so the app can open the Uri more than
        // once and still read the whole picture.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        // Delivers the pick as RESULT_OK with the Uri as the result's data, just as a gallery
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The view's centre, drawn as the screen would show it, is the gallery picture's colour (JPEG may shift it a little). */
    private static boolean showsPhoto(ImageView view) {
        // A view with no drawable yet is not showing the photo, so Host.await keeps polling
        // instead of failing.
        if (view.getDrawable() == null) {
            return false;
        }
        // The view draws itself into a bitmap of its own size, so scaling and cropping are applied
        // as they are on screen before the centre is sampled.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int centre = shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        int photo = Color.parseColor(PHOTO_COLOUR);
        // Each channel may differ by at most 7. The red of the photo colour is 0x6c, which is 108,
        // so a centre red from 101 to 115 still passes.
        return Math.abs(Color.red(centre) - Color.red(photo)) < 8
                && Math.abs(Color.green(centre) - Color.green(photo)) < 8
                && Math.abs(Color.blue(centre) - Color.blue(photo)) < 8;
    }
}
