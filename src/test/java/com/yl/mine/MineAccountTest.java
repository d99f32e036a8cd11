/*
 * Robolectric tests for account flows reached from the Mine tab, each against a per-test stub
 * server: the logged-in figures, refusing the storage permission, login and register validation,
 * the registration terms page, finding and resetting a password, changing the bound mobile, and
 * logging out. Code sent by SMS is never guessed; the helpers read it back from the server with
 * lastSmsCode and type it in. Helpers open the login, register and account setting pages from a
 * fresh main screen, fill the register form through its area picker, and answer permission
 * requests as refused. Server state persists within a test, so a changed password or mobile
 * carries into the next login.
 */
package com.yl.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yl.daofeng.Host;
import com.yl.daofeng.activity.activity.MainActivity;
import com.yl.mine.activity.AccountSettingActivity;
import com.yl.mine.activity.AlterBindingActivity;
import com.yl.mine.activity.FindPasswordActivity;
import com.yl.mine.activity.LoginRegisterActivity;
import com.yl.mine.activity.RegisterProtocolActivity;
import com.yl.mine.activity.ResetPasswordActivity;
import com.yl.mine.activity.UserDataActivity;
import com.yl.mine.fragment.MineFragment;
import com.yl.sdk.permission.PermissionFragment;
import com.yl.utils.FormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.yl.daofeng.Host.text;
import static com.yl.daofeng.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, find password and account setting, from the Mine tab. */
// ClickUtil's 600 ms tap guard reads System.currentTimeMillis; instrumenting com.yl.utils makes it
// read Robolectric's clock, which Host.tap advances by 700 ms before each tap.
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInShowsNameFiguresAndCertification() {
        MainActivity main = Host.logIn("13800000001", "abc123");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        TextView date = main.findViewById(R.id.mine_update_date);
        // The update date is used as the sign that the figures have arrived before the other
        // fields are read.
        Host.await(() -> date.length() > 0);
        assertEquals("建国", text(main, R.id.mine_logined_username_text_view));
        assertEquals("52000.00", text(main, R.id.logined_mine_performance));
        assertEquals("4", text(main, R.id.logined_mine_team));
        assertEquals("95000.00", text(main, R.id.mine_team_performance));
        assertEquals("1", text(main, R.id.mine_new_number));
        // Today's date is formatted through the app's own FormatUtil, so the expected text uses
        // the same pattern.
        assertEquals(FormatUtil.formatCurrentDate("yyyy-MM-dd"), date.getText().toString());
        assertEquals("已认证", text(main, R.id.identification_status_text));
    }

    /** Answers the system's last permission dialog for the activity as the user would: refused. */
    private static void refuseAsked(Activity activity) {
        // Drains every started activity and keeps the last permission request, so the activity's
        // queue of started intents is empty afterwards.
        Intent asked = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            asked = "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()) ? i : asked;
        }
        // Fails with a message when no permission was requested.
        assertNotNull("no permission asked", asked);
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One denied result for each requested name, so the result array lines up with the names.
        int[] refused = new int[names.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The permission answer comes back as an activity result carrying the names and the
        // results.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", refused));
    }

    @Test
    public void mineTabOffersTheSettingsWhenStorageIsRefused() throws ReflectiveOperationException {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Denying storage for the app makes the launch ask for it; the first refusal answers that
        // launch request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MainActivity main = Host.launch();
        refuseAsked(main);
        // With the rationale flag set, the Mine tab asks again, and the settings prompt may only
        // appear once that second request is refused.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        assertNull("prompt before the answer", ShadowAlertDialog.getLatestAlertDialog());
        refuseAsked(main);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no settings prompt", prompt);
        assertEquals("为保证DaoFeng正常使用，请在应用权限设置中打开'存储'权限", shadowOf(prompt).getMessage().toString());
        // The Mine tab's own handler put it up, as its flag says.
        Field showing = PermissionFragment.class.getDeclaredField("isDialogShowing");
        showing.setAccessible(true);
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof PermissionFragment) {
                assertEquals(tab instanceof MineFragment, showing.getBoolean(tab));
            }
        }
        Host.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button must open the app's details screen in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void loggedOutMineTabOffersLoginThatRefusesBadInput() {
        MainActivity main = Host.launch();
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_unlogin_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_logined_layout).getVisibility());
        // The login entry is a clickable span, not a view click, so it goes through clickLink.
        clickLink(main.findViewById(R.id.go_login_text_view));
        LoginRegisterActivity login = Host.next(LoginRegisterActivity.class);

        type(login, R.id.login_mobile_edit, "13800000001");
        // The password is still empty, so the empty-field toast is read right after the tap, with
        // no await.
        Host.tap(login.findViewById(R.id.login_register_button));
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());

        // The account's password is "abc123", so "abc124" reaches the server and is refused; the
        // answer is awaited.
        type(login, R.id.login_password_edit, "abc124");
        Host.tap(login.findViewById(R.id.login_register_button));
        Host.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started after a refused login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithCodeAreaAndInvitationThenLogIn() {
        LoginRegisterActivity reg = openRegister();
        fillRegister(reg, "13700000008", "440106001");
        clickLink(reg.findViewById(R.id.read_agree_term_text_view));
        RegisterProtocolActivity terms = Host.next(RegisterProtocolActivity.class);
        WebView page = terms.findViewById(R.id.register_protocol_web_view);
        // The terms page loads an HTML file bundled in the app's assets.
        assertEquals("file:///android_asset/register_protocol.html", shadowOf(page).getLastLoadedUrl());

        Host.tap(reg.findViewById(R.id.login_register_button));
        Host.await(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful registration the page shows its login form again.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.login_linear_layout).getVisibility());

        // Logs in with the password fillRegister typed.
        MainActivity main = Host.logIn("13700000008", "abc12345");
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        assertEquals("小新", text(main, R.id.mine_logined_username_text_view));
        Host.tap(main.findViewById(R.id.mine_data_layout));
        UserDataActivity data = Host.next(UserDataActivity.class);
        // The user data page joins the full area names with single spaces, unlike the register
        // field.
        assertEquals("广东省 广州市 天河区", text(data, R.id.user_data_area_text));
        assertEquals("440106001", text(data, R.id.upper_invitation_edit_text));
    }

    @Test
    public void registerRefusesBadInput() {
        LoginRegisterActivity reg = openRegister();
        // The invitation code does not fit the chosen area, and the toast is read right after the
        // tap, with no await.
        fillRegister(reg, "13700000008", "320506001");
        Host.tap(reg.findViewById(R.id.login_register_button));
        assertEquals("所选区域与邀请码不符", ShadowToast.getTextOfLatestToast());

        // The invitation is cleared so the password rule is reached; "abcdefg" has no digit.
        type(reg, R.id.input_invitation_code_edit, "");
        type(reg, R.id.setting_password_edit, "abcdefg");
        Host.tap(reg.findViewById(R.id.login_register_button));
        assertEquals("密码须同时包含字母和数字", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.setting_password_edit, "abc12345");
        // A partial code still does not match the area.
        type(reg, R.id.input_invitation_code_edit, "4401");
        Host.tap(reg.findViewById(R.id.login_register_button));
        assertEquals("所选区域与邀请码不符", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.setting_password_edit, "abc12345");
        // Tapping the agree image clears the agreement, so the terms toast is expected.
        Host.tap(reg.findViewById(R.id.read_agree_term_img));
        Host.tap(reg.findViewById(R.id.login_register_button));
        assertEquals("请阅读并同意服务条款", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPasswordOfABoundMobileAndLogInWithTheNewOne() {
        LoginRegisterActivity login = openLogin();
        Host.tap(login.findViewById(R.id.forget_password_text_view));
        FindPasswordActivity find = Host.next(FindPasswordActivity.class);
        type(find, R.id.find_mobile_edit_text, "13700000000");
        Host.tap(find.findViewById(R.id.next_step_button));
        // A mobile with no account is refused by the server, so the toast is awaited.
        Host.await(() -> "该手机号未绑定账号".equals(ShadowToast.getTextOfLatestToast()));

        type(find, R.id.find_mobile_edit_text, "13900000006");
        Host.tap(find.findViewById(R.id.next_step_button));
        // The reset page only opens after the server answers, so the test waits for a started
        // activity before Host.next.
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The page masks the middle four digits: "13900000006" shows as "139****0006".
        resetPassword(Host.next(ResetPasswordActivity.class), "139****0006", "13900000006", "new123");

        MainActivity main = Host.logIn("13900000006", "new123");
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        assertEquals("磊子", text(main, R.id.mine_logined_username_text_view));
    }

    @Test
    public void accountSettingChangesPasswordAndMobileThenLogsOut() {
        AccountSettingActivity setting = openAccountSetting(Host.logIn("13900000006", "abc123"));
        assertEquals("139****0006", text(setting, R.id.binding_mobile));
        Host.tap(setting.findViewById(R.id.account_setting_alter_password_layout));
        // From account setting, the password reset runs through the same reset page and again ends
        // on the login page.
        resetPassword(Host.next(ResetPasswordActivity.class), "139****0006", "13900000006", "pass456");

        setting = openAccountSetting(Host.logIn("13900000006", "pass456"));
        Host.tap(setting.findViewById(R.id.account_setting_binding_layout));
        AlterBindingActivity binding = Host.next(AlterBindingActivity.class);
        type(binding, R.id.alter_binding_mobile_edit_text, "13700000009");
        Host.tap(binding.findViewById(R.id.alter_binding_identify_code_text_view));
        Host.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is the one the server recorded for the new mobile.
        type(binding, R.id.alter_binding_identify_code_edit_text, server.lastSmsCode("13700000009"));
        Host.tap(binding.findViewById(R.id.alter_binding_submit_button));
        // A successful change sends the user back to log in, with the toast confirming it.
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("更换绑定成功，请重新登录", ShadowToast.getTextOfLatestToast());
        Host.next(LoginRegisterActivity.class);

        // The new mobile logs in with the password set earlier in the same test, because server
        // state carries over.
        setting = openAccountSetting(Host.logIn("13700000009", "pass456"));
        assertEquals("137****0009", text(setting, R.id.binding_mobile));
        Host.tap(setting.findViewById(R.id.quit_button));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The quit button opens the app's own confirm dialog, read through its title view.
        assertEquals("退出登录？", ((TextView) confirm.findViewById(R.id.alert_dialog_title)).getText().toString());
        Host.tap(confirm.findViewById(R.id.alert_dialog_button_confirm));
        MainActivity main = Host.next(MainActivity.class);
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        // After logout the main screen's Mine tab shows the logged-out layout again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_unlogin_layout).getVisibility());
    }

    @Test
    public void changeMobileRefusesAWrongCode() {
        AccountSettingActivity setting = openAccountSetting(Host.logIn("13900000006", "abc123"));
        Host.tap(setting.findViewById(R.id.account_setting_binding_layout));
        AlterBindingActivity binding = Host.next(AlterBindingActivity.class);
        type(binding, R.id.alter_binding_mobile_edit_text, "13700000009");
        Host.tap(binding.findViewById(R.id.alter_binding_submit_button));
        // An empty code is refused at once, before any request.
        assertEquals("手机号或验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(binding, R.id.alter_binding_identify_code_edit_text, "000000");
        Host.tap(binding.findViewById(R.id.alter_binding_submit_button));
        // A wrong code is refused by the server, so the toast is awaited.
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountSettingOpensWithNoStoredMobile() {
        // Stores only a user code and no mobile; tapping the binding row must then start no
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("DFUSE_BM", "10006").commit();
        AccountSettingActivity setting = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        Host.tap(setting.findViewById(R.id.account_setting_binding_layout));
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void mineTabShownAgainAfterALoginElsewhereShowsTheUser() {
        // Keeps the first main screen through a pause and stop, so the Mine tab it showed before
        // must pick up a login made from another screen once it resumes.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Host.tap(first.get().findViewById(R.id.navigation_mine_image_view));
        Host.tap(first.get().findViewById(R.id.navigation_home_image_view));
        first.pause().stop();
        Host.logIn("13800000001", "abc123");
        first.restart().resume();
        Host.tap(first.get().findViewById(R.id.navigation_mine_image_view));
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.mine_logined_layout).getVisibility());
        assertEquals("建国", text(first.get(), R.id.mine_logined_username_text_view));
    }

    @Test
    public void leavingTheMineTabBeforeItsFiguresAnswer() {
        Host.logIn("13900000006", "abc123");
        // Idles past the tap guard's window, since the next click goes straight to performClick.
        Host.idle(700);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.navigation_mine_image_view).performClick();
        // The activity is destroyed right after the tab is shown, before the figures request can
        // answer.
        main.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        // Waits two seconds by System.currentTimeMillis so a late answer arrives after the
        // activity is gone.
        Host.await(() -> System.currentTimeMillis() > end);
        // The uncertified user's flag must still read "0" after the late answer.
        assertEquals("0", main.get().getSharedPreferences("userInfo", 0).getString("DFRZ_BZ", null));
    }

    /**
     * Runs the reset page to completion: it checks the masked mobile line and waits for the SMS
     * toast, types the server's code and the new password twice, and submits. It then waits for
     * the next activity, checks the success toast and expects the login page.
     */
    private void resetPassword(ResetPasswordActivity reset, String masked, String mobile, String password) {
        assertEquals("验证码已发送至" + masked + "。", text(reset, R.id.sms_send_mobile_text_view));
        Host.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.reset_identify_code_edit_text, server.lastSmsCode(mobile));
        type(reset, R.id.reset_password_edit_text, password);
        type(reset, R.id.reset_password_again_edit_text, password);
        Host.tap(reset.findViewById(R.id.reset_password_submit_button));
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        Host.next(LoginRegisterActivity.class);
    }

    /**
     * Opens account setting from the Mine tab of the given main screen.
     */
    private static AccountSettingActivity openAccountSetting(MainActivity main) {
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        Host.tap(main.findViewById(R.id.account_setting_layout));
        return Host.next(AccountSettingActivity.class);
    }

    /**
     * Opens the login page as a guest through the Mine tab's head image.
     */
    private static LoginRegisterActivity openLogin() {
        MainActivity main = Host.launch();
        Host.tap(main.findViewById(R.id.navigation_mine_image_view));
        Host.tap(main.findViewById(R.id.mine_unlogin_head_img));
        return Host.next(LoginRegisterActivity.class);
    }

    /**
     * The register form lives in the same activity; the register tab switches it over.
     */
    private static LoginRegisterActivity openRegister() {
        LoginRegisterActivity reg = openLogin();
        Host.tap(reg.findViewById(R.id.register_layout));
        return reg;
    }

    /** Fills the register form: 小新, the SMS code, 广东 广州 天河, the invitation, abc12345. */
    private void fillRegister(LoginRegisterActivity reg, String mobile, String invitation) {
        type(reg, R.id.input_name_edit, "小新");
        type(reg, R.id.input_mobile_edit, mobile);
        Host.tap(reg.findViewById(R.id.register_identify_code));
        Host.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.input_identify_code_edit, server.lastSmsCode(mobile));
        Host.tap(reg.findViewById(R.id.selection_area_edit));
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), views);
        String[] names = {"广东省", "广州市", "天河区"};
        int level = 0;
        View confirm = null;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                NumberPicker wheel = (NumberPicker) v;
                wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(names[level++]));
            } else if ("确定".contentEquals(String.valueOf(v.getContentDescription()))) {
                confirm = v;
            }
        }
        Host.tap(confirm);
        // The field shows the short province name and double spaces between levels.
        assertEquals("广东  广州市  天河区", text(reg, R.id.selection_area_edit));
        type(reg, R.id.input_invitation_code_edit, invitation);
        type(reg, R.id.setting_password_edit, "abc12345");
        type(reg, R.id.validate_password_edit, "abc12345");
    }

    /**
     * Collects views depth first, in layout order, and does not descend into a NumberPicker, so
     * each wheel appears once and its inner views are skipped.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Calls the first clickable span's onClick directly, so it first idles 700 ms to clear the 600
     * ms tap guard itself; the view's text must be Spanned with at least one span. The trailing
     * idle runs whatever the click posted.
     */
    private static void clickLink(TextView view) {
        Host.idle(700);
        CharSequence text = view.getText();
        ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        Host.idle(0);
    }
}
