/*
 * Runs the login and registration screen, where one shared button acts on whichever tab is
 * selected. onCreate clears the stored "userInfo" preferences and then builds the views in a fixed
 * order. initLoginRegisterViews reads the invitationCode extra, and initRegisterViews later uses
 * it to prefill the invitation field and its area. On the login tab the button calls login, which
 * hands the returned user code to fetchUserData; that method stores the profile in preferences and
 * opens the main screen. On the register tab the button checks the fields in order, then
 * checkPasswordAndRegister, then register, and a successful registration clears the form and
 * switches back to the login tab.
 */
package com.yl.mine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.yl.database.entity.CityEntry;
import com.yl.database.entity.CountyEntry;
import com.yl.database.entity.Province;
import com.yl.database.util.RegionLoader;
import com.yl.mine.R;
import com.yl.mine.util.MobileValidator;
import com.yl.mine.util.PasswordFormatChecker;
import com.yl.mine.util.VerifyCodeTimer;
import com.yl.net.request.ApiClient;
import com.yl.net.model.UserDataModel.GetUserDataResponse;
import com.yl.net.model.UserDataModel.UserData;
import com.yl.net.model.loginRegisterModel.IdentifyCodeResponse;
import com.yl.net.model.loginRegisterModel.LoginResponse;
import com.yl.net.model.loginRegisterModel.RegisterResponse;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.utils.ClickUtil;
import com.yl.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tab state lives in the selected flag of loginLayout and registerLayout, and the register fields
 * below hold the trimmed values from the last register attempt, which checkPasswordAndRegister
 * reads.
 */
public class LoginRegisterActivity extends BaseActivity {

	private LinearLayout loginLinearLayout;
	private LinearLayout registerLinearLayout;
	private LinearLayout loginLayout;
	private LinearLayout registerLayout;
	private LinearLayout agreeTermLayout;
	private ImageView agreeTermImage;
	private Button loginRegisterButton;
	private EditText nameEdit;
	private EditText mobileEdit;
	private TextView registerIdentifyCodeView;
	private EditText identifyCodeEdit;
	private EditText invitationCodeEdit;
	private EditText settingPasswordEdit;
	private EditText validatePasswordEdit;
	private EditText loginMobileEdit;
	private EditText loginPasswordEdit;
	private TextView areaView;
	private OptionsPickerView areaPicker;
	private String nickname;
	private String mobile;
	private String identifyCode;
	/**
	 * Starts empty so the "no area chosen" check works before the picker is used; only a picker
	 * selection sets it.
	 */
	private String areaCode = "";
	/**
	 * Overwritten from the launching intent in initLoginRegisterViews, and again from the form on
	 * each register attempt.
	 */
	private String invitationCode = "";
	private String password;
	private String validatePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_layout);
		// The translucent status bar flag exists only from KitKat on, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		checkWriteExternalStoragePermission();

		// Every time this screen is created, the stored user profile is wiped; fetchUserData
		// writes the same "userInfo" file again after a successful login.
		SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.apply();
		// This order matters: initLoginRegisterViews sets invitationCode from the intent, and
		// initRegisterViews reads it to prefill the invitation field and area.
		initLoginRegisterViews();
		initLoginViews();
		initRegisterViews();
	}

	// 初始化登录和注册布局
	private void initLoginRegisterViews() {
		this.loginLinearLayout = (LinearLayout) findViewById(R.id.login_linear_layout);
		this.registerLinearLayout = (LinearLayout) findViewById(R.id.register_linear_layout);
		this.loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		this.registerLayout = (LinearLayout) findViewById(R.id.register_layout);
		this.agreeTermLayout = (LinearLayout) findViewById(R.id.agree_term_layout);
		this.agreeTermImage = findViewById(R.id.read_agree_term_img);
		// The terms checkbox starts ticked; the listener below just flips its selected state, and
		// only the register path checks it.
		agreeTermImage.setSelected(true);
		this.agreeTermImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (agreeTermImage.isSelected()) {
					agreeTermImage.setSelected(false);
				} else {
					agreeTermImage.setSelected(true);
				}
			}
		});
		loginRegisterButton = (Button) findViewById(R.id.login_register_button);
		loginRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's meaning follows the selected tab; anything other than the login tab
				// is treated as registration.
				if (loginLayout.isSelected()) {
					String mobile = loginMobileEdit.getText().toString().trim();
					String password = loginPasswordEdit.getText().toString().trim();

					if (mobile.isEmpty() || password.isEmpty()) { // 检查手机号和密码是否为空
						Toast.makeText(LoginRegisterActivity.this, R.string.mobile_or_password_empty,
								Toast.LENGTH_SHORT).show();
					} else { //如果手机号和密码都不为空，发送登录验证
						// Calls the BaseActivity permission check again before each login attempt,
						// as onCreate did once.
						checkWriteExternalStoragePermission();
						login(mobile, password);
					}
				} else {
					// Registration is refused with a toast unless the terms image is still
					// selected.
					if (agreeTermImage.isSelected()) {
						nickname = nameEdit.getText().toString().trim();
						mobile = mobileEdit.getText().toString().trim();
						identifyCode = identifyCodeEdit.getText().toString().trim();
						invitationCode = invitationCodeEdit.getText().toString().trim();
						password = settingPasswordEdit.getText().toString().trim();
						validatePassword = validatePasswordEdit.getText().toString().trim();

						// Checks run in a fixed order, and only the first failing field gets a
						// toast: nickname, mobile, code, area, then invitation code and password.
						if (nickname.isEmpty()) { //检查是否填写昵称
							Toast.makeText(LoginRegisterActivity.this, R.string.text_nickname_cannot_empty, Toast.LENGTH_SHORT).show();
						} else if (!MobileValidator.isValidMobile(mobile)) { // 检查手机号码是否有效
							// Blank and malformed numbers both fail isValidMobile; this branch
							// only picks the message.
							if (mobile.isEmpty()) { //判断手机号码是否为空
								Toast.makeText(LoginRegisterActivity.this, R.string.text_mobile_cannot_empty, Toast.LENGTH_SHORT).show();
							} else { //手机号码无效
								Toast.makeText(LoginRegisterActivity.this, R.string.text_mobile_error, Toast.LENGTH_SHORT).show();
							}
						} else if (identifyCode.isEmpty()) { // 检查验证码是否为空
							Toast.makeText(LoginRegisterActivity.this, R.string.text_identify_code_cannot_empty, Toast.LENGTH_SHORT).show();
						} else if (areaCode.isEmpty()) { //检查是否选择区域
							Toast.makeText(LoginRegisterActivity.this, R.string.text_area_cannot_empty, Toast.LENGTH_SHORT).show();
						} else if (invitationCode.isEmpty()) { //检查是否填写推荐码，如果没有则检查密码并请求注册
							checkPasswordAndRegister();
						} else if (invitationCode.length() < 6) { //邀请码不足6位，与任何区域都不符
							Toast.makeText(LoginRegisterActivity.this, R.string.text_area_no_agree, Toast.LENGTH_SHORT).show();
						} else { //判断区域有效性
							LogUtil.debug("LoginRegisterActivity", "邀请码" + invitationCode.substring(4,6));
							boolean areaMatches;
							// Characters 4–5 being "00" marks a city-level code that needs only
							// the first 4 characters to match; otherwise all 6 must match.
							// Example: code "320100…" with area "320102" compares "3201" to "3201"
							// and passes, while code "320105…" against area "320102" fails.
							if (invitationCode.substring(4,6).equals("00")) {
								areaMatches = invitationCode.substring(0, 4).equals(areaCode.substring(0, 4));
								if (areaMatches) {
									checkPasswordAndRegister();
								} else {
									Toast.makeText(LoginRegisterActivity.this, R.string.text_area_no_agree, Toast.LENGTH_SHORT).show();
								}
							} else {
								areaMatches = invitationCode.substring(0, 6).equals(areaCode.substring(0, 6));
								if (areaMatches) {
									checkPasswordAndRegister();
								} else {
									Toast.makeText(LoginRegisterActivity.this, R.string.text_area_no_agree, Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else {
						Toast.makeText(LoginRegisterActivity.this, R.string.service_item_must_choose, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Tab clicks only redraw when the tab is not already selected.
		this.loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!loginLayout.isSelected()) {
					showLoginTab();
				}
			}
		});
		this.registerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!registerLayout.isSelected()) {
					showRegisterTab();
				}
			}
		});
		// The extra decides the first tab: an empty string opens login, and any other value opens
		// register. Both tabs' fields are bound before this point.
		invitationCode = getIntent().getStringExtra("invitationCode");
		if (invitationCode.isEmpty()) { // 如果推荐码为空，显示登录界面
			loginLayout.performClick();
		} else { // 显示注册页面
			registerLayout.performClick();
		}
		TextView textView = (TextView) findViewById(R.id.read_agree_term_text_view);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		String text = textView.getText().toString();
		SpannableString ss = new SpannableString(text);
		// Only the last 9 characters of the terms text become a link, and a fast repeat click is
		// ignored.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.black));
			}

			@Override
			public void onClick(View widget) {
				if (ClickUtil.isFastClick()) {
					return;
				}
				Intent intent = new Intent(LoginRegisterActivity.this, RegisterProtocolActivity.class);
				startActivity(intent);
			}
		};
		// The span covers text.length()-9 up to the end, so the terms text must be at least 9
		// characters long.
		ss.setSpan(clickableSpan, text.length()-9, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}

	/**
	 * Runs only after the other register fields have passed. Rules: not empty, 6–20 characters,
	 * must contain both a digit and a letter, and the confirmation must match. Example: "abc12"
	 * has 5 characters and gets the too-short toast.
	 */
	private void checkPasswordAndRegister() {
		if (password.isEmpty()) {
			Toast.makeText(LoginRegisterActivity.this, R.string.text_password_cannot_empty, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(LoginRegisterActivity.this, R.string.text_password_too_short, Toast.LENGTH_SHORT).show();
		} else if (password.length() > 20) {
			Toast.makeText(LoginRegisterActivity.this, R.string.text_password_too_long, Toast.LENGTH_SHORT).show();
		} else if (!PasswordFormatChecker.hasDigitAndLetter(password)) {
			Toast.makeText(LoginRegisterActivity.this, R.string.text_password_fail_meet, Toast.LENGTH_SHORT).show();
		} else {
			// Compares the trimmed confirmation with the trimmed password, so surrounding spaces
			// do not cause a mismatch.
			if (validatePassword.equals(password)) {
				register(nickname, mobile, identifyCode, areaCode, invitationCode, password);
			} else {
				Toast.makeText(LoginRegisterActivity.this, R.string.text_input_password_different, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows the login form, hides the register form and terms row, and relabels the shared button;
	 * register also calls this after success.
	 */
	private void showLoginTab() {
		loginLayout.setSelected(true);
		registerLayout.setSelected(false);
		loginLinearLayout.setVisibility(View.VISIBLE);
		registerLinearLayout.setVisibility(View.GONE);
		agreeTermLayout.setVisibility(View.GONE);
		loginRegisterButton.setText(R.string.login);
	}

	private void showRegisterTab() {
		loginLayout.setSelected(false);
		registerLayout.setSelected(true);
		loginLinearLayout.setVisibility(View.GONE);
		registerLinearLayout.setVisibility(View.VISIBLE);
		agreeTermLayout.setVisibility(View.VISIBLE);
		loginRegisterButton.setText(R.string.register);
	}

	/**
	 * 初始化登录布局
	 */
	private void initLoginViews() {
		TextView forgetTextView = (TextView) findViewById(R.id.forget_password_text_view);
		forgetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginRegisterActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			}
		});
		// These two inputs feed only the login branch of the shared button.
		loginMobileEdit = findViewById(R.id.login_mobile_edit);
		loginPasswordEdit = findViewById(R.id.login_password_edit);
	}

	/**
	 * 初始化注册所需布局
	 */
	private void initRegisterViews() {
		nameEdit = findViewById(R.id.input_name_edit);
		mobileEdit = findViewById(R.id.input_mobile_edit);
		identifyCodeEdit = findViewById(R.id.input_identify_code_edit);
		registerIdentifyCodeView = findViewById(R.id.register_identify_code);
		registerIdentifyCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fast repeat taps are dropped so a single press does not send two SMS requests.
				if (ClickUtil.isFastClick()) {
					return;
				}
				String mobile = mobileEdit.getText().toString().trim();
				if (mobile.isEmpty()) { // 先判断手机号码是不是为空
					Toast.makeText(LoginRegisterActivity.this, R.string.text_mobile_cannot_empty, Toast.LENGTH_SHORT).show();
				} else if (MobileValidator.isValidMobile(mobile)) { // 判断手机号码是否有效
					// Flag "1" asks for a registration code, as the requestIdentifyCode doc
					// states.
					requestIdentifyCode(mobile, "1");
				} else { // 手机号码无效
					Toast.makeText(LoginRegisterActivity.this, R.string.text_mobile_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		areaView = (TextView) findViewById(R.id.selection_area_edit);
		// The picker must be built before the area view's click listener can show it.
		initAreaPicker();
		areaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaPicker.show();
			}
		});
		invitationCodeEdit = findViewById(R.id.input_invitation_code_edit);
		// A prefilled invitation code also fills the area label from its first 6 characters, but
		// areaCode stays empty until the user picks an area.
		if (!invitationCode.isEmpty()) {// 如果邀请码不为空，显示邀请码对应的区域
			invitationCodeEdit.setText(invitationCode);
			String area = getAreaName(invitationCode.substring(0, 6));
			areaView.setText(area);
		}
		settingPasswordEdit = findViewById(R.id.setting_password_edit);
		validatePasswordEdit = findViewById(R.id.validate_password_edit);
	}

	/**
	 * 根据收到的区域编码向区域资源库查询区域名
	 */
	private String getAreaName(String areaCode) {
		// Builds the name by walking the three region levels. The province is matched on its first
		// 2 characters. A city whose code equals areaCode ends the search. A city that shares the
		// first 4 characters adds its name and then looks for an exact county match.
		RegionLoader regions = new RegionLoader(this, RegionLoader.MODE_THREE_LEVEL);
		ArrayList<Province> provinces = regions.getProvinces();
		ArrayList<List<CityEntry>> cities = regions.getCities();
		ArrayList<List<List<CountyEntry>>> counties = regions.getCounties();
		int proNum, cityNum, countyNum;
		String regionName = "";
		loop1:
		for (proNum = 0; proNum < provinces.size(); proNum++) {
			// Example "320102": a province coded "32…" adds its name, city "320100" matches on
			// "3201" and adds its name, and county "320102" matches exactly and ends the search.
			if (provinces.get(proNum).getCode().substring(0, 2).equals(areaCode.substring(0, 2))) {
				regionName += provinces.get(proNum).getName();
				for (cityNum = 0; cityNum < cities.get(proNum).size(); cityNum++) {
					if (cities.get(proNum).get(cityNum).getCode().equals(areaCode)) {
						regionName += " " + cities.get(proNum).get(cityNum).getName();
						// The labelled break leaves all loops at once, so nothing further is
						// appended.
						break loop1;
					} else if (cities.get(proNum).get(cityNum).getCode().substring(0, 4).equals(areaCode.substring(0, 4))) {
						regionName += " " + cities.get(proNum).get(cityNum).getName();
						for (countyNum = 0; countyNum < counties.get(proNum).get(cityNum).size(); countyNum++) {
							if (counties.get(proNum).get(cityNum).get(countyNum).getCode().equals(areaCode)) {
								regionName += " " + counties.get(proNum).get(cityNum).get(countyNum).getName();
								break loop1;
							}
						}
					}
				}
			}
		}
		// Returns "" when no province matches, and only the province (plus any prefix-matched
		// city) when no exact city or county code is found.
		return regionName;
	}

	/**
	 * 初始化城市选择对话框
	 */
	private void initAreaPicker() {
		// The names shown by the picker and the county entries used for the code come from the
		// same loader, so the selected indices line up across the lists.
		RegionLoader regions = new RegionLoader(this, RegionLoader.MODE_THREE_LEVEL);
		ArrayList<String> provinceNames = regions.getProvinceNames();
		ArrayList<List<String>> cityNames = regions.getCityNames();
		ArrayList<List<List<String>>> countyNames = regions.getCountyNames();
		ArrayList<List<List<CountyEntry>>> counties = regions.getCounties();
		areaPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int provinceItem, int cityItem, int countyItem, View view) {
				// Only the first 2 characters of the province name go into the label.
				String provinceName = provinceNames.get(provinceItem).substring(0,2);
				String cityName = cityNames.get(provinceItem).get(cityItem).trim();
				String countyName = countyNames.get(provinceItem).get(cityItem).get(countyItem).trim();
				String cityString = null;
				// When the city is the "unlimited" option, cityString stays null; when only the
				// county is "unlimited", the county is left out.
				if (!cityName.equals(getResources().getString(R.string.unlimited))) {
					if (countyName.equals(getResources().getString(R.string.unlimited))) {
						cityString = provinceName + "  " + cityName;
					} else {
						cityString = provinceName + "  " + cityName + "  " + countyName;
					}
				}
				areaView.setText(cityString);
				// areaCode always comes from the selected county entry, even when the label leaves
				// that level out.
				areaCode = counties.get(provinceItem).get(cityItem).get(countyItem).getCode().trim();
			}
		}).build();
		areaPicker.setPicker(provinceNames, cityNames, countyNames);
	}

	/**
	 * 请求验证码
	 * @param mobile 手机号码
	 * @param flag 验证码类型，1为注册
	 */
	private void requestIdentifyCode(final String mobile, String flag) {
		// The result of the request decides what registerIdentifyCodeView shows: a countdown, or
		// the "obtain again" text.
		ApiClient.sendIdentifyCode(mobile, flag, new ApiClient.ResultCallback() {
			@Override
			public void handleResponse(Call call, Response response) {
				IdentifyCodeResponse result = (IdentifyCodeResponse) response.body();
				if (result != null) {
					LogUtil.debug("LoginRegisterActivity", "请求成功" + result.messageCode);
					// Only code 200 counts as sent; other codes show the server's own message.
					if (result.code == 200) {
						Toast.makeText(LoginRegisterActivity.this,
								R.string.text_register_sms_sending_succeed, Toast.LENGTH_SHORT).show();
						// Runs a countdown on the code button: 60 000 ms in total, ticking every 1
						// 000 ms.
						new VerifyCodeTimer(registerIdentifyCodeView, 60000,
								1000).start();
					} else {
						Toast.makeText(LoginRegisterActivity.this, result.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null body or a network failure resets the button text so the user can ask
					// again.
					registerIdentifyCodeView.setText(R.string.obtain_again);
					Toast.makeText(LoginRegisterActivity.this, R.string.text_server_returned_null,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				LogUtil.debug("LoginRegisterActivity", t.getMessage());
				registerIdentifyCodeView.setText(R.string.obtain_again);
				Toast.makeText(LoginRegisterActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 注册
	 */
	private void register(String name, String mobile, String inputIdentifyCode, String areaCode, String invitationCode, String password) {
		// The loading dialog opened here is dismissed in both callbacks, whatever the outcome.
		DialogHelper.showLoadingDialog(this, "正在注册");
		LogUtil.debug("LoginRegisterActivity", areaCode + "区域编码");
		ApiClient.registerUser(name, mobile.trim(), inputIdentifyCode, areaCode, invitationCode, password, new ApiClient.ResultCallback() {

			@Override
			public void handleResponse(Call call, Response response) {
				RegisterResponse register = (RegisterResponse) response.body();
				if (register != null) {
					LogUtil.debug("LoginRegisterActivity", "请求成功" + register.msg);
					// On success the server message is shown, every register input is blanked, and
					// the screen switches to the login tab.
					if (register.code == 200) {
						Toast.makeText(LoginRegisterActivity.this, register.msg, Toast.LENGTH_SHORT).show();
						nameEdit.setText("");
						mobileEdit.setText("");
						identifyCodeEdit.setText("");
						areaView.setText("");
						invitationCodeEdit.setText("");
						settingPasswordEdit.setText("");
						validatePasswordEdit.setText("");
						// The stored register fields such as areaCode keep their old values; only
						// the visible inputs are cleared.
						showLoginTab();
					} else {
						Toast.makeText(LoginRegisterActivity.this, register.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginRegisterActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
				}
				DialogHelper.dismissDialog();
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				LogUtil.debug("LoginRegisterActivity", t.getMessage() + "失败信息");
				Toast.makeText(LoginRegisterActivity.this, R.string.text_failed_to_connect_network,
						Toast.LENGTH_SHORT).show();
				DialogHelper.dismissDialog();
			}
		});
	}

	/**
	 * 用户登录
	 */
	private void login(String mobile, String password) {
		// The dialog is dismissed in each callback, including right after fetchUserData is
		// started, so the profile fetch runs without it.
		DialogHelper.showLoadingDialog(this, "正在登录");
		ApiClient.login(mobile, password, new ApiClient.ResultCallback() {

			@Override
			public void handleResponse(Call call, Response response) {
				LogUtil.debug("LoginRegisterActivity","返回信息" + response.code());
				LoginResponse result = (LoginResponse) response.body();
				if (result != null) {
					// Code 200 with a non-null DFUSE_BM moves on to fetchUserData. A null DFUSE_BM
					// shows login_failed. A null data shows nothing beyond closing the dialog.
					if (result.code == 200) {
						LogUtil.debug("LoginRegisterActivity",(result.data != null ? result.data.DFUSE_BM : null) + "用户编码");
						if (result.data != null) {
							String userCode = result.data.DFUSE_BM;
							if (userCode != null) {
								LogUtil.debug("LoginRegisterActivity","USERCODE" + userCode);
								fetchUserData(userCode);
							} else {
								Toast.makeText(LoginRegisterActivity.this,
										R.string.login_failed, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(LoginRegisterActivity.this, result.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginRegisterActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
					LogUtil.debug("LoginRegisterActivity", "返回信息" + response.toString());
				}
				DialogHelper.dismissDialog();
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				Toast.makeText(LoginRegisterActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
				LogUtil.debug("LoginRegisterActivity",t.getMessage() + "失败信息");
				DialogHelper.dismissDialog();
			}
		});
	}

	/**
	 * Second step of login: fetches the profile for the user code that login returned. It stores
	 * the profile in "userInfo" and opens the main screen only when the code is 200 and data is
	 * non-null.
	 */
	private void fetchUserData(final String userCode) {
		ApiClient.getUserData(userCode, new ApiClient.ResultCallback() {

			@Override
			public void handleResponse(Call call, Response response) {
				GetUserDataResponse result = (GetUserDataResponse) response.body();
				if (result != null) {
					LogUtil.debug("LoginRegisterActivity", result.msg + "请求响应");
					if (result.code == 200) {
						UserData data = result.data;
						if (data != null) {
							// This is the same preferences file that onCreate clears, so it holds
							// only the user from the latest login.
							SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("DFUSE_MC", data.DFUSE_MC);
							// The user code is stored from the argument, not from the profile
							// response.
							editor.putString("DFUSE_BM", userCode);
							editor.putString("DFUSE_TPLJ", data.DFUSE_TPLJ);
							editor.putString("DFUSE_SJ", data.DFUSE_SJ);
							editor.putString("DFRZ_BZ", data.DFRZ_BZ);
							editor.putString("DFUSE_XB", data.DFUSE_XB);
							editor.putString("DFSFCSQXBM", data.DFSFCSQXBM);
							editor.putString("DFJG_MC", data.DFJG_MC);
							editor.putString("DFSJ_BM", data.DFSJ_BM);
							editor.putString("DFYQ_BM", data.DFYQ_BM);
							editor.putString("pic1", data.pic1);
							editor.putString("pic2", data.pic2);
							editor.putString("DFUSE_ZJHM", data.DFUSE_ZJHM);
							editor.putString("DFUSE_XM", data.DFUSE_XM);
							editor.putString("DFRZ_XLTPLJ", data.DFUSE_XLTPLJ);
							editor.apply();
						} else {
							// A 200 response with null data returns without a toast or navigation.
							return;
						}
						Toast.makeText(LoginRegisterActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// The main activity is named by its full class string and resolved at run
						// time. This screen stays on the back stack after it opens.
						intent.setClassName(getApplicationContext(),"com.yl.daofeng.activity.activity.MainActivity");
						startActivity(intent);
					} else {
						Toast.makeText(LoginRegisterActivity.this, result.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginRegisterActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
					LogUtil.debug("LoginRegisterActivity", "返回信息" + response.toString());
				}
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				Toast.makeText(LoginRegisterActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
				LogUtil.debug("LoginRegisterActivity", t.getMessage() + "失败信息");
			}
		});
	}
}
