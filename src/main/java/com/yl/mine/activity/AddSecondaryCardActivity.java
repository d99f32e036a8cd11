/*
 * Lets a user find another account by mobile number and submit an application linking it as a
 * secondary card. A submitted query is validated and then searched; the first match fills the
 * result panel and sets selectedAccountCode, and any edit to the query clears it again. The add
 * button submits only with that code set, the select image ticked and a stored user code that
 * differs from it. Pull-to-refresh reruns the last submitted query after one second through
 * handler, and onDestroy removes that pending task.
 */
package com.yl.mine.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yl.database.entity.CityEntry;
import com.yl.database.entity.CountyEntry;
import com.yl.database.entity.Province;
import com.yl.database.util.RegionLoader;
import com.yl.mine.R;
import com.yl.mine.util.MobileValidator;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySearchData;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySearchResponse;
import com.yl.net.model.AddSecondaryCardModel.AddSecondarySubmitResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AddSecondaryCardActivity extends BaseActivity {

	/**
	 * Runs the delayed refresh task; it is created in onCreate before any listener can post to it.
	 */
	private Handler handler;

	/**
	 * Last submitted query, reused by the refresh task; null until the first submit.
	 */
	private String lastQuery;
	private SwipeRefreshLayout refreshLayout;
	private TextView nameText;
	private TextView sexText;
	private TextView areaText;
	private TextView accountText;
	private TextView mobileText;
	private ImageView selectImage;
	private LinearLayout searchOutcomeLayout;

	private String currentUserCode;
	/**
	 * Account code of the current search result; null means nothing was found yet or the query has
	 * changed since.
	 */
	private String selectedAccountCode = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_secondary_card_layout);
		handler = new Handler();
		TitleBarLayout.setBackImgVisibility(true);
		TitleBarLayout.setTitleText(R.string.add_secondary_card);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.add_secondary_card_swipe_refresh_layout);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
		refreshLayout.setColorSchemeResources(R.color.color_red, R.color.color_orange, R.color.color_yellow, R.color.color_green);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner stays visible until the task runs and calls setRefreshing(false).
				handler.postDelayed(refreshRetryTask, 1000);
			}
		});
		final SearchView  searchView = (SearchView) findViewById(R.id.search_edit);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				lastQuery = query;
				searchKeyword(query);
				searchView.clearFocus();//收起键盘
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Any edit invalidates the shown result, so an account found for an earlier query
				// cannot be submitted.
				searchOutcomeLayout.setVisibility(View.GONE);
				selectedAccountCode = null;
				return true;
			}
		});

		nameText = findViewById(R.id.name_add_secondary_card_text);
		sexText = findViewById(R.id.sex_add_secondary_card_text);
		areaText = findViewById(R.id.area_add_secondary_card_text);
		accountText = findViewById(R.id.account_add_secondary_card_text);
		mobileText = findViewById(R.id.mobile_add_secondary_card_text);
		selectImage = findViewById(R.id.add_secondary_card_select_img);
		searchOutcomeLayout = findViewById(R.id.search_outcome_layout);

		selectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The selected state is what the add button reads as the user's confirmation of
				// the shown account.
				if (selectImage.isSelected()) {
					selectImage.setSelected(false);
				} else {
					selectImage.setSelected(true);
				}
			}
		});

		Button addButton = findViewById(R.id.add_secondary_card_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps that ClickUtil reports as too fast are ignored, so one click cannot send
				// the application twice.
				if (ClickUtil.isFastClick()) return;
				// Checks run in order: a searched account, then confirmation, then a stored user
				// code. If the user code is missing or empty, the click does nothing.
				if (selectedAccountCode == null) {
					Toast.makeText(AddSecondaryCardActivity.this, R.string.please_add_secondary_card_msg, Toast.LENGTH_SHORT).show();
				} else if (!selectImage.isSelected()) {
					Toast.makeText(AddSecondaryCardActivity.this, R.string.please_select_secondary_card_msg, Toast.LENGTH_SHORT).show();
				} else if (currentUserCode != null && !currentUserCode.isEmpty()) {
					if (selectedAccountCode.equals(currentUserCode)) {
						Toast.makeText(AddSecondaryCardActivity.this, R.string.cannot_self, Toast.LENGTH_SHORT).show();
					} else {
						submitApply(currentUserCode, selectedAccountCode);
					}
				}
			}
		});
		loadUserInfo();
	}

	private void searchKeyword(String keyword) {
		// A null keyword reaches here from the refresh task when no query has been submitted yet.
		if (keyword != null) {
			// Only text that MobileValidator accepts triggers a request; anything else gets the
			// no-account message straight away.
			if (MobileValidator.isValidMobile(keyword)) {
				fetchAccount(keyword);
			} else {
				Toast.makeText(AddSecondaryCardActivity.this, R.string.no_account, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AddSecondaryCardActivity.this, R.string.search_content_empty, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * The loading dialog stays up until either callback dismisses it, whatever the outcome.
	 */
	private void submitApply(String applicantCode, String recommenderCode) {
		DialogHelper.showLoadingDialog(this, "提交申请");
		ApiClient.submitSecondaryCard(applicantCode, recommenderCode, 0, new ApiClient.ResultCallback() {
			@Override
			public void handleResponse(Call call, Response response) {
				AddSecondarySubmitResponse submitResponse = (AddSecondarySubmitResponse) response.body();
				if (submitResponse != null) {
					if (submitResponse.code == 200) {
						Toast.makeText(AddSecondaryCardActivity.this, R.string.submit_apply_succeed, Toast.LENGTH_SHORT).show();
						LogUtil.debug("AddSecondaryCardActivit", "返回信息" + submitResponse.msg);
						// Success closes this screen and returns to the one that opened it.
						AddSecondaryCardActivity.this.finish();
					} else {
						Toast.makeText(AddSecondaryCardActivity.this, submitResponse.msg, Toast.LENGTH_SHORT).show();
						LogUtil.debug("AddSecondaryCardActivit", "返回信息" + submitResponse.msg);
					}
				} else {
					Toast.makeText(AddSecondaryCardActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
				}
				DialogHelper.dismissDialog();
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				LogUtil.debug("AddSecondaryCardActivit", t.getMessage() + "失败信息");
				Toast.makeText(AddSecondaryCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
				DialogHelper.dismissDialog();
			}
		});
	}

	private void loadUserInfo() {
		// The user code is read once per creation, so a code stored later is not seen until the
		// screen is recreated.
		checkCameraPermission();
		SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Null when nothing is stored, which makes the add button's last check silently skip
		// submitting.
		currentUserCode = preferences.getString("DFUSE_BM", null);
		LogUtil.debug("AddSecondaryCardActivit", currentUserCode + "getUserMsgFromSharedPreferences");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a refresh still waiting in the queue so it cannot run after the activity is
		// destroyed.
		handler.removeCallbacks(refreshRetryTask);
	}

	private void fetchAccount(String account) {
		DialogHelper.showLoadingDialog(this, "");
		ApiClient.searchSecondaryCard(account, new ApiClient.ResultCallback() {
			@Override
			public void handleResponse(Call call, Response response) {
				AddSecondarySearchResponse searchResponse = (AddSecondarySearchResponse) response.body();
				if (searchResponse != null) {
					LogUtil.debug("AddSecondaryCardActivit", "请求成功" + searchResponse.msg);
					if (searchResponse.code == 200) {
						if (searchResponse.data != null) {
							AddSecondarySearchData[] data =searchResponse.data;
							// Only data[0] is shown, even when several accounts match.
							if (data.length > 0) {
								LogUtil.debug("AddSecondaryCardActivit", "返回信息" + data[0].toString());
								AddSecondarySearchData outcome = data[0];
								searchOutcomeLayout.setVisibility(View.VISIBLE);
								nameText.setText(outcome.dfuseXm);
								// "0" shows the woman label; any other value shows the man label.
								if(outcome.dfuseXb.equals("0")) {
									sexText.setText(R.string.text_woman);
								}else {
									sexText.setText(R.string.text_man);
								}
								areaText.setText(getAreaName(outcome.dfqxBm));
								accountText.setText(outcome.dfuseZh);
								mobileText.setText(outcome.dfuseSj);
								// Storing the code is what lets the add button proceed; the select
								// image is reset so the new result must be confirmed again.
								selectedAccountCode = outcome.dfuseBm;
								selectImage.setSelected(false);
							} else
							{
								Toast.makeText(AddSecondaryCardActivity.this, R.string.no_account, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(AddSecondaryCardActivity.this, R.string.no_account, Toast.LENGTH_SHORT).show();
							LogUtil.debug("AddSecondaryCardActivit", "返回信息" );
						}
					} else {
						Toast.makeText(AddSecondaryCardActivity.this, searchResponse.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AddSecondaryCardActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
				}
				DialogHelper.dismissDialog();
			}

			@Override
			public void handleFailure(Call call, Throwable t) {
				LogUtil.debug("AddSecondaryCardActivit", t.getMessage() + "失败信息");
				Toast.makeText(AddSecondaryCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
				DialogHelper.dismissDialog();
			}
		});
	}
	private Runnable refreshRetryTask = new Runnable() {
		@Override
		public void run() {
			// Without a network the search is skipped and the failure toast shown, but the spinner
			// is still stopped below.
			if (BaseActivity.isNetworkAvailable(AddSecondaryCardActivity.this)) {
				searchKeyword(lastQuery);
			} else {
				Toast.makeText(AddSecondaryCardActivity.this, R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
			}
			refreshLayout.setRefreshing(false);
		}
	};

	/**
	 * Maps a region code to a city or county name by walking RegionLoader's parallel lists, where
	 * cities.get(i) belong to provinces.get(i) and counties.get(i).get(j) to that city. A province
	 * matches on its first two characters, a city on exact equality or else on its first four,
	 * which then opens an exact scan of its counties. For "110105": province "110000" matches on
	 * "11", city "110100" matches on "1101", and county "110105" returns its name. Returns null
	 * when nothing matches; the code needs at least four characters.
	 */
	private String getAreaName(String code) {
		// A new loader, with all three levels, is built on every call.
		RegionLoader loader = new RegionLoader(this, RegionLoader.MODE_THREE_LEVEL);
		ArrayList<Province> provinces = loader.getProvinces();
		ArrayList<List<CityEntry>> cities = loader.getCities();
		ArrayList<List<List<CountyEntry>>> counties = loader.getCounties();
		for (int i = 0; i < provinces.size(); i++) {
			String provinceCode = provinces.get(i).getCode();
			if (provinceCode.substring(0, 2).equals(code.substring(0, 2))) {
				for (int j = 0; j < cities.get(i).size(); j++) {
					String cityCode = cities.get(i).get(j).getCode();
					if (cityCode.equals(code)) {
						return cities.get(i).get(j).getName();
					}
					if (cityCode.substring(0, 4).equals(code.substring(0, 4))) {
						for (int k = 0; k < counties.get(i).get(j).size(); k++) {
							if (counties.get(i).get(j).get(k).getCode().equals(code)) {
								return counties.get(i).get(j).get(k).getName();
							}
						}
					}
				}
			}
		}
		return null;
	}
}
