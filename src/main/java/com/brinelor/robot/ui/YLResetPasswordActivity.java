/*
 * Drives a screen that resets a forgotten password (intent extra "type" 0) or changes the current
 * one (type 1), sending an account check, an SMS code request and the reset request over HTTP. The
 * user enters a phone number and taps the code button, which sends a check_account request. If the
 * reply says the account exists, a countdown starts and a code_sended request goes out. The reset
 * button, enabled only once account, password and code reach minimum lengths, sends reset_password
 * with the selected zone code. All three requests share one callback that branches on the request
 * tag, and onDestroy cancels them by those same tags.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.adapter.YLZoneDescriptionAdapter;
import com.brinelor.robot.model.YLBaseResponseBean;
import com.brinelor.robot.model.YLResponseBean;
import com.brinelor.robot.model.YLZoneDescriptionModel;
import com.brinelor.robot.util.YLEasemobHelper;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLTimeButton;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLResetPasswordActivity extends YLBaseActivity implements View.OnClickListener {
	private static final String TAG = YLResetPasswordActivity.class
			.getSimpleName();
	/**
	 * These tags are both the dispatch keys in okCallBack and the cancel keys in onDestroy, so
	 * renaming one changes both behaviours at once.
	 */
	private final String RESETPASSWORD = "reset_password";
	private final String CHECKACCOUNT = "check_account";
	private final String CODESENDED = "code_sended";
	/**
	 * 0 selects reset wording and a free account field; 1 selects change wording and a prefilled,
	 * locked account; any other value sets neither title nor button text here.
	 */
	private int type = 0;
	/**
	 * Mirrors whether the zone list is showing; every path that calls showZoneDescription also
	 * updates this flag so the next toggle goes the right way.
	 */
	private boolean zone_description_show = false;
	private FrameLayout father;
	private EditText edit_account;
	private RelativeLayout mRlZoneDescription;
	private RelativeLayout mLlSelectArea;
	private android.widget.ListView list;
	private ImageView btn_down;
	private TextView tv_zone_description_num;
	private EditText edit_code;
	private EditText edit_password;
	private YLTimeButton btn_get_code;
	private Button btn_reset_passwd;
	private ImageView btn_delete;
	private ImageView btn_show_passwd;
	private LinearLayout btn_back;
	/**
	 * Zone code sent with the code and reset requests; it starts as "86" and changes only through
	 * setArea.
	 */
	private String zone_description = "86";
	/**
	 * Filled once by initZoneDescription; setArea and the adapter read it by position.
	 */
	private List<YLZoneDescriptionModel> zoneDescriptionModelList = new ArrayList<YLZoneDescriptionModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen layout is inflated into the base activity's rl_body container, and this must
		// happen before initView so its findViewById calls can find these child views.
		View v = getLayoutInflater().inflate(R.layout.yl_activity_reset_passwd,
				null);
		RelativeLayout rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_body.addView(v, lp);

		type = getIntent().getIntExtra("type", 0);

		if (type == 0) {
			setTitle(getString(R.string.reset_passwd));
		} else if (type == 1) {
			setTitle(getString(R.string.change_password));
		}
		findViewById(R.id.rl_right).setVisibility(View.GONE);

		zone_description = "86";
		zone_description_show = false;
		// The zone list must be built before the user can open it, since showZoneDescription hands
		// this list to a new adapter.
		initZoneDescription();
		initView();
	}

	private void initView() {
		father = (FrameLayout) findViewById(R.id.father);
		father.setOnClickListener(this);

		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		edit_account = (EditText) findViewById(R.id.edit_account);
		tv_zone_description_num = (TextView) findViewById(R.id.tv_zone_description_num);
		mRlZoneDescription = (RelativeLayout) findViewById(R.id.rl_zone_description);
		list = (ListView) findViewById(R.id.list);
		list.setVisibility(View.GONE);
		mLlSelectArea = (RelativeLayout) findViewById(R.id.ll_select_area);
		mLlSelectArea.setOnClickListener(this);
		mLlSelectArea.setVisibility(View.GONE);
		btn_down = (ImageView) findViewById(R.id.btn_down);
		mRlZoneDescription.setOnClickListener(this);

		RelativeLayout rl_zone_description = (RelativeLayout) findViewById(R.id.rl_zone_description);
		rl_zone_description.setVisibility(View.VISIBLE);

		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_password = (EditText) findViewById(R.id.edit_password);
		btn_show_passwd = (ImageView) findViewById(R.id.btn_show_passwd);
		btn_show_passwd.setOnClickListener(this);
		btn_get_code = (YLTimeButton) findViewById(R.id.btn_get_code);
		btn_get_code.setOnClickListener(this);
		btn_reset_passwd = (Button) findViewById(R.id.btn_reset_passwd);

		if (type == 0) {
			btn_reset_passwd.setText(R.string.reset);
		} else if (type == 1) {
			btn_reset_passwd.setText(R.string.change);
		}
		btn_reset_passwd.setOnClickListener(this);
		// Starts disabled; only checkInputState, run from the text watchers, turns it on.
		btn_reset_passwd.setEnabled(false);

		if (type == 1) {
			// In change mode the account comes from the "karrobot_shared" preferences and is
			// locked, and the code button is enabled whatever its length.
			SharedPreferences sp = getSharedPreferences("karrobot_shared",
					MODE_PRIVATE);
			String phone_num = sp.getString("phone_num", "") == null ? ""
					: sp.getString("phone_num", "");
			edit_account.setText(phone_num);
			edit_account.setEnabled(false);
			btn_get_code.setEnabled(true);
		} else {
			edit_account.setText("");
			edit_account.setEnabled(true);
			btn_get_code.setEnabled(false);
			// The text watchers are attached after this point, so these setText calls don't run
			// them; that is why the delete icon and code button are set here by hand.
			String phone_num = getIntent().getStringExtra("phone_num");
			if (!TextUtils.isEmpty(phone_num)) {
				edit_account.setText(phone_num);
				btn_delete.setVisibility(View.VISIBLE);
				btn_get_code.setEnabled(true);
			}
		}

		edit_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInputState();
				if (s.length() > 0) {
					btn_delete.setVisibility(View.VISIBLE);
				} else {
					btn_delete.setVisibility(View.GONE);
				}
				// Seven characters matches the minimum account length that checkInputState
				// demands.
				if (s.length() >= 7) {
					btn_get_code.setEnabled(true);
				} else {
					btn_get_code.setEnabled(false);
				}
			}
		});

		edit_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInputState();
				if (s.length() > 0) {
					btn_show_passwd.setVisibility(View.VISIBLE);
				} else {
					btn_show_passwd.setVisibility(View.GONE);
				}
			}
		});

		// When the inserted text holds any non-ASCII character, the whole insertion is dropped,
		// not just that character: typing "a" passes, but pasting "aé" inserts nothing.
		edit_password.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (isCN(source.toString())) {
					edit_password.setSelection(dstart);
					source = "";
				}
				return source;
			}
		} });

		edit_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInputState();
			}
		});
	}

	/**
	 * Compares UTF-8 byte count to char count; any non-ASCII character takes more than one byte.
	 * For example, "abc" gives 3 vs 3 and false, while "aé" gives 3 vs 2 and true; an empty string
	 * returns false.
	 */
	private boolean isCN(String str) {
		boolean flag = false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			if (bytes.length != str.length()) {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Position must index zoneDescriptionModelList (0 or 1 with the two entries built here), or
	 * get throws IndexOutOfBoundsException.
	 */
	public void setArea(int position) {
		zone_description = zoneDescriptionModelList.get(position).getCode();
		tv_zone_description_num.setText("+" + zone_description);
		showZoneDescription(false);
		zone_description_show = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any requests still pending under the three tags and passes the destroy on to the
		// timer button.
		OkHttpUtils.getInstance().cancelTag(RESETPASSWORD);
		OkHttpUtils.getInstance().cancelTag(CHECKACCOUNT);
		OkHttpUtils.getInstance().cancelTag(CODESENDED);
		btn_get_code.onDestroy();
	}

	private void initZoneDescription() {
		YLZoneDescriptionModel zoneDescriptionModel = null;

		zoneDescriptionModel = new YLZoneDescriptionModel();
		zoneDescriptionModel.setCode("86");
		zoneDescriptionModel.setName("中国大陆");
		zoneDescriptionModelList.add(zoneDescriptionModel);

		zoneDescriptionModel = new YLZoneDescriptionModel();
		zoneDescriptionModel.setCode("886");
		zoneDescriptionModel.setName("中国台湾");
		zoneDescriptionModelList.add(zoneDescriptionModel);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			leftToRight();
			break;
		// Tapping the background or the overlay behind the list closes the list and hides the
		// keyboard.
		case R.id.father:
		case R.id.ll_select_area:
			hideKeyboard();
			showZoneDescription(false);
			zone_description_show = false;
			break;
		case R.id.rl_zone_description:
			hideKeyboard();
			if (zone_description_show) {
				showZoneDescription(false);
			} else {
				showZoneDescription(true);
			}
			zone_description_show = !zone_description_show;
			break;

		case R.id.btn_delete:
			edit_account.setText("");
			break;
		case R.id.btn_get_code:
			// A whitespace-only account passes this check but becomes "" after trim below, so it
			// is then judged by the phone-number rule.
			if (TextUtils.isEmpty(edit_account.getText().toString())) {
				YLToaster.showShortToast(this, R.string.phone_num_empty);
				break;
			}

			String account = edit_account.getText().toString().trim();

			// With zone "86", any number that fails checkPhoneNum is rejected. With "886", a
			// trimmed account of 7 or more characters is accepted without calling checkPhoneNum;
			// shorter ones must still pass it.
			if ((zone_description.equals("86") || account.length() < 7)
					&& !YLUtils.checkPhoneNum(account)) {
				YLToaster.showShortToast(this, R.string.phone_num_wrong);
				break;
			}

			// Stays disabled until the check_account reply or error branch in okCallBack enables
			// it again.
			btn_get_code.setEnabled(false);
			checkAccount(account);
			break;
		case R.id.btn_show_passwd:
			// The current mode is detected by identity against the shared HideReturns instance;
			// each branch then moves the cursor back to the end of the text.
			if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod
					.getInstance()) {
				btn_show_passwd.setSelected(false);
				edit_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				edit_password.setSelection(edit_password.getText().toString()
						.length());
			} else {
				btn_show_passwd.setSelected(true);
				edit_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				edit_password.setSelection(edit_password.getText().toString()
						.length());
			}
			break;
		case R.id.btn_reset_passwd:
			String veriCode = edit_code.getText().toString().trim();
			account = edit_account.getText().toString().trim();
			// The password is deliberately left untrimmed, unlike account and code, so the
			// whitespace test below sees what was typed.
			String password = edit_password.getText().toString();
			SharedPreferencesHelper spf_account = SharedPreferencesHelper
					.getInstance(getApplicationContext(), "karrobot_shared");
			// The account is stored before the password check, so it is saved even when the
			// password is rejected.
			spf_account.saveStringValue("account", account);
			Log.e("tyz123456", " resetPass set account = " + account);
			YLUtils.hideInput(this);

			// Rejects passwords with a space anywhere, leading or trailing whitespace, or made only
			// of spaces: " abc123" and "ab c123" both fail.
			if (password.contains(" ") || password.length() != password.trim().length()
					|| password.trim().length() == 0) {
				YLToaster.showShortToast(this, "密码中不可出现空格，请重新填写");
				break;
			}

			// The progress dialog is closed later by showMessage, by the error or null-response
			// paths of okCallBack, or by the showResult runnable.
			if (type == 0) {
				YLPopupWindowUtils.getInstance().showDialog(
						getString(R.string.reseting), this);
			} else if (type == 1) {
				YLPopupWindowUtils.getInstance().showDialog(
						getString(R.string.changeing), this);
			}

			resetPassword(account, veriCode, password);
			break;
		}
	}

	/**
	 * Showing builds a fresh adapter each time; both branches set the same background colour and
	 * differ only in arrow icon and visibility.
	 */
	private void showZoneDescription(boolean show) {
		if (show) {
			btn_down.setImageResource(R.drawable.yl_pfeil_up);
			mRlZoneDescription.setBackgroundColor(0x000000);
			list.setVisibility(View.VISIBLE);
			mLlSelectArea.setVisibility(View.VISIBLE);
			YLZoneDescriptionAdapter zoneDescriptionAdapter = new YLZoneDescriptionAdapter(
					this, zoneDescriptionModelList);
			list.setAdapter(zoneDescriptionAdapter);
		} else {
			btn_down.setImageResource(R.drawable.yl_pfeil);
			mRlZoneDescription.setBackgroundColor(0x000000);
			list.setVisibility(View.GONE);
			mLlSelectArea.setVisibility(View.GONE);

		}
	}

	@Override
	public void hideKeyboard() {
		try {
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void receivedMsg(String msg) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		leftToRight();
	}

	private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
		@Override
		public void onBefore(Request request, Object tag) {
		}

		@Override
		public void onAfter(Object tag) {
		}

		@Override
		public void onError(Call call, Response response, Exception e,
				Object tag) {
			// Only a failed account check re-enables the code button; the dialog is dismissed for
			// every tag.
			if (tag.toString().equals(CHECKACCOUNT)) {
				btn_get_code.setEnabled(true);
			}
			YLPopupWindowUtils.getInstance().dismissDialog();
		}

		@Override
		public void onResponse(Object response, Object tag) {
			Log.i("TAG", "onResponse:TAG" + tag.toString() + "-----response:"
					+ response);
			if (response != null) {
				if (tag.toString().equals(RESETPASSWORD)) {
					YLResponseBean responseBean = YLJsonParseUtil
							.json2Object(response.toString(),
									YLResponseBean.class);
					// "uc_0000" is treated as success; any other code, or an unparsable body, goes
					// to showMessage.
					if (responseBean != null
							&& responseBean.getReturnCode().equals("uc_0000")) {
						if (type == 0) {
							showResult(
									getString(R.string.reset_passwd_succ), true);
						} else if (type == 1) {
							showResult(getString(R.string.change_passwd_succ),
									true);
						}
					} else {
						showMessage(responseBean);
					}
				} else if (tag.toString().equals(CHECKACCOUNT)) {
					// The button is re-enabled before the return code is checked. The SMS request
					// uses edit_account's current text, which is re-read here rather than passed
					// in from the check.
					btn_get_code.setEnabled(true);

					YLResponseBean responseBean = YLJsonParseUtil
							.json2Object(response.toString(),
									YLResponseBean.class);
					if (responseBean != null
							&& responseBean.getReturnCode().equals(YLConstant.CODE_ACCOUNT_EXIT_YL)) {
						btn_get_code.startCountdown();
						getVeriCode(edit_account.getText().toString().trim());
					} else {
						showMessage(responseBean);
					}
				} else if (tag.toString().equals(CODESENDED)) {
					YLResponseBean responseBean = YLJsonParseUtil
							.json2Object(response.toString(),
									YLResponseBean.class);
					// The code request's reply is shown as a toast whether it reports success or
					// failure.
					showMessage(responseBean);
				}
			} else {
				// A null response is handled like an error: the code button comes back for the
				// account check, and the dialog is dismissed for every tag.
				if (tag.toString().equals(CHECKACCOUNT)) {
					btn_get_code.setEnabled(true);
				}
				YLPopupWindowUtils.getInstance().dismissDialog();
			}
		}
	};

	// 重置密码
	private void resetPassword(String account, String veriCode, String password) {
		// The zone comes from the field, so changing the area after the code was sent changes what
		// is submitted here.
		HttpUtils.resetPasswordNew(-1, zone_description, account, veriCode,
				password, this, RESETPASSWORD, okCallBack);
	}

	// 获得短信验证码
	private void getVeriCode(String account) {
		HttpUtils.getVeriCodeNew(-1, zone_description, account, this,
				CODESENDED, okCallBack);
	}

	// 检查用户名是否存在
	private void checkAccount(String account) {
		HttpUtils.checkAccount(account, this, CHECKACCOUNT, okCallBack);
	}

	/**
	 * All three fields must meet their minimums: account at least 7, password at least 6, code at
	 * least 4 characters. For example, an 11-digit account with password "abc12" (5 characters)
	 * keeps the button off, and a sixth character turns it on once the code has 4.
	 */
	private void checkInputState() {
		boolean clickAble = true;
		if (TextUtils.isEmpty(edit_account.getText().toString())
				|| edit_account.getText().length() < 7) {
			clickAble = false;
		}
		if (TextUtils.isEmpty(edit_password.getText().toString())
				|| edit_password.getText().length() < 6) {
			clickAble = false;
		}
		if (TextUtils.isEmpty(edit_code.getText().toString())
				|| edit_code.getText().length() < 4) {
			clickAble = false;
		}
		if (clickAble) {
			btn_reset_passwd.setEnabled(true);
		} else {
			btn_reset_passwd.setEnabled(false);
		}
	}

	/**
	 * When skip is true the runnable logs out through YLEasemobHelper, sets result code 1001 and
	 * finishes. Every call in this class passes true, so success always ends the screen after the
	 * result popup is dismissed.
	 */
	private void showResult(String message, final boolean skip) {
		YLPopupWindowUtils.getInstance().showResult(message,
				new Runnable() {
					@Override
					public void run() {
						YLPopupWindowUtils.getInstance().dismissDialog();
						if (skip) {
							YLEasemobHelper.getInstance().logout(YLResetPasswordActivity.this, true);
							YLResetPasswordActivity.this.setResult(1001);
							YLResetPasswordActivity.this.finish();
							YLResetPasswordActivity.this.leftToRight();
						}
					}
				});
	}

	/**
	 * Dismisses any progress dialog first. A null bean, which comes from a failed parse, shows a
	 * generic failure toast; otherwise the server's message is shown.
	 */
	private void showMessage(Object o) {
		YLPopupWindowUtils.getInstance().dismissDialog();

		YLBaseResponseBean responseBean = (YLBaseResponseBean) o;

		if (responseBean == null) {
			YLToaster.showShortToast(this, "请求失败");
		} else {
			YLToaster.showShortToast(this, responseBean.getMessage());
		}
	}
}
