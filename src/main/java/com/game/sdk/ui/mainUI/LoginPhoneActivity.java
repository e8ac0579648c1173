/*
 * Runs a login screen where the user signs in with an 11-digit phone number and a 4-character
 * verification code. The code can be requested by SMS or by voice, and a background task then
 * posts the number and code to the server. Text watchers and a 60-second countdown keep the code
 * button and the login button matching the validity of the two fields. Saved accounts are read
 * from the local account store in the background. They prefill the number and feed a dropdown of
 * distinct mobile numbers. Typed input and the "acc"/"pwd" extras are carried in intents when
 * switching to the quick-register or password screens, so the inputs travel with the user between
 * screens.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.ui.task.LoginAccPwdTask;
import com.game.sdk.ui.task.SendVoiceCodeTask;
import com.game.sdk.ui.weight.MyMaxHeightListView;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.PhoneUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends Activity implements OnClickListener {
	private EditText phoneEdit, codeEdit;
	private ImageView clearView, arrowView;
	private Button loginButton, codeButton;
	private LinearLayout pwdLoginLayout, quickLoginLayout;
	private RelativeLayout usernameLayout;
	/**
	 * Created in initViews before any callback can start it. A successful SMS or voice code send
	 * starts it, and onDestroy cancels it.
	 */
	private CountDownTimer countDownTimer;

	private Activity activity;
	private List<YxfUserInfo> userList = new ArrayList<YxfUserInfo>();
	private AccountAdapter accountAdapter;
	private PopupWindow popupWindow;
	/**
	 * Static, so it is shared by every instance and by code that sets it before this screen opens.
	 * onCreate installs a logging-only default only when it is still null, and onBackPressed
	 * reports to it.
	 */
	public static OnLoginListener loginListener;
	private SendVerifyListener verifyListener;
	/**
	 * Read from the "acc" and "pwd" extras and never edited here. They are only passed on to the
	 * next screen or to LoginAccPwdTask.
	 */
	private String account,password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is requested before setContentView so the layout is inflated for the
		// chosen orientation.
		if (YXFSDKManager.getInstance(this).isLandscape())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_phone"));
		activity = this;
        YXFSDKManager.getInstance(activity).getWindow(activity, 20);
		
		// The fallback only logs results, so a caller that needs the outcome must set
		// loginListener before starting this activity.
		if (loginListener == null) {
			loginListener = new OnLoginListener() {

				@Override
				public void loginSuccess(LogincallBack mLoginResult) {
					LogUtil.getInstance("-----LoginPhoneActivity-----").d("登录成功 = " + mLoginResult.toString());
				}

				@Override
				public void loginError(LoginErrorMsg mLoginErrorMsg) {
					LogUtil.getInstance("-----LoginPhoneActivity-----").d("登录失败 = " + mLoginErrorMsg.toString());
				}
			};
		}
		if (verifyListener == null) {
			// Callbacks for the verification dialogs. clickSms takes the SMS path, and clickVoice
			// opens the voice confirmation dialog with this same listener. yesVoice validates the
			// number and sends a voice code. taskVoice applies the same countdown and gray styling
			// that a successful SMS send does.
			verifyListener = new SendVerifyListener() {

				@Override
				public void clickSms() {
					requestVerifyCode();
				}

				@Override
				public void clickVoice() {
					YXFSDKManager.getInstance(activity).showVertifyVoiceDialog(verifyListener, activity);
				}
				
				@Override
				public void taskVoice() {
					countDownTimer.start();
					codeButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_gray"));
				}

				@Override
				public void yesVoice() {
					String phone = phoneEdit.getText().toString().trim();
					if(TextUtils.isEmpty(phone)){
						ToastUtil.showToast(activity, Messages.EMPTY_PHONE);
						phoneEdit.requestFocus();
						return;
					}
					// This is the same phone rule used throughout the file: PhoneUtil must accept
					// the number and its length must be exactly 11. For example, a 10-digit
					// "1380013800" is rejected here.
					if (!PhoneUtil.isValidPhone(phone) || phone.length() != 11) {
						ToastUtil.showToast(activity, Messages.INVALID_PHONE);
						phoneEdit.requestFocus();
						return;
					}
					DebugConfig.showLoading(activity, Messages.SENDING_CODE);
					new SendVoiceCodeTask(activity, activity, phone, verifyListener).execute();
				}
			};
		}
		// initViews must run first. It finds the EditTexts that initData writes into, and it
		// attaches the watchers so that the prefilled text already updates the button states.
		initViews();
		initData();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "et_phone"));
		codeEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "et_vetify"));
		arrowView = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_userselect"));
		clearView = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_del"));
		codeButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "bt_vetify"));
		loginButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));
		pwdLoginLayout = (LinearLayout) findViewById(ResourceUtil.getResId(activity, "id", "ll_pwd_back"));
		quickLoginLayout = (LinearLayout) findViewById(ResourceUtil.getResId(activity, "id", "ll_quick_back"));
		usernameLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_username"));

		arrowView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		pwdLoginLayout.setOnClickListener(this);
		quickLoginLayout.setOnClickListener(this);

		createCountDownTimer();
		initTextWatchers();
	}

	private void initData() {
		String phone = getIntent().getStringExtra("phone");
		String code = getIntent().getStringExtra("code");
		account = getIntent().getStringExtra("acc");
		password = getIntent().getStringExtra("pwd");
		// setText fires the phone watcher, so a valid prefilled number turns the code button
		// green. If the code is also 4 characters, the login button is enabled.
		phoneEdit.setText(phone);
		codeEdit.setText(code);
		// Both loads finish asynchronously. When the last account has a mobile number, it arrives
		// after this point and replaces the number taken from the "phone" extra.
		loadLastUser();
		loadUserList();
	}

	private void createCountDownTimer() {
		// Runs for 60000 ms and ticks every 1000 ms. Each tick shows the whole seconds left, so
		// 45500 ms remaining shows "45s".
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The button stays unclickable for the whole countdown, so no second code can be
				// requested until onFinish.
				codeButton.setClickable(false);
				codeButton.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				codeButton.setClickable(true);
				String phone = phoneEdit.getText().toString().trim();
				// After the countdown, a still-valid number gets the green "resend" label, which
				// onClick later checks to show the choice dialog. An invalid number gets the
				// initial gray label, so the next click sends by SMS directly.
				if (PhoneUtil.isValidPhone(phone) && phone.length() == 11) {
					codeButton.setText("重新发送");
					codeButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_green"));
				} else {
					codeButton.setText("获取验证码");
					codeButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_gray"));
				}
			}
		};
	}

	private void initTextWatchers() {
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The clear icon and the dropdown arrow are shown alternately: clear appears
					// while the field has focus and text, and the arrow appears otherwise. The
					// arrow is shown only when saved numbers exist.
					if(!"".equals(phoneEdit.getText().toString().trim())){
						clearView.setVisibility(View.VISIBLE);
						arrowView.setVisibility(View.INVISIBLE);
					}
				} else {
					clearView.setVisibility(View.INVISIBLE);
					if(userList.size()>0)
					arrowView.setVisibility(View.VISIBLE);
				}

			}

		});
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text always disables login and returns a code button showing its initial
				// label to gray.
				if ("".equals(s.toString())) {
					clearView.setVisibility(View.INVISIBLE);
					if(userList.size()>0)
					arrowView.setVisibility(View.VISIBLE);
					disableLoginButton();
				} else {
					if (phoneEdit.isFocused()) {
						clearView.setVisibility(View.VISIBLE);
						arrowView.setVisibility(View.INVISIBLE);
					} else {
						clearView.setVisibility(View.INVISIBLE);
						if(userList.size()>0)
						arrowView.setVisibility(View.VISIBLE);
					}
					if (PhoneUtil.isValidPhone(s.toString()) && s.toString().length() == 11) {
						// Only the initial label contains "获取". Countdown labels such as "45s" and
						// the resend label keep the color they have.
						if (codeButton.getText().toString().contains("获取")) {
							codeButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_green"));
						}
						// Login is enabled only when the code field already holds exactly 4
						// characters. Any other phone input disables login.
						if (codeEdit.getText().toString().length() == 4) {
							enableLoginButton();
						}
					} else {
						disableLoginButton();
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Login is enabled only for a valid 11-digit number together with a 4-character
				// code. Otherwise only the colors are reset and the enabled flag is left as it
				// was. onClick checks both fields again before submitting.
				if (!"".equals(s.toString()) && PhoneUtil.isValidPhone(phoneEdit.getText().toString()) && phoneEdit.getText().toString().length() == 11 && s.toString().length() == 4) {
					enableLoginButton();
				} else {
					resetLoginButton();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Gives the login button its active look and enables it.
	 */
	private void enableLoginButton() {
		loginButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_lin_shape_red"));
		loginButton.setTextColor(Color.parseColor("#35280B"));
		loginButton.setEnabled(true);
	}

	/**
	 * Besides disabling login, this grays the code button if it still shows its initial label,
	 * since an invalid number cannot receive a code.
	 */
	private void disableLoginButton() {
		if (codeButton.getText().toString().contains("获取")) {
			codeButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_gray"));
		}
		resetLoginButton();
		loginButton.setEnabled(false);
	}

	/**
	 * Restores the inactive colors only and does not change whether the button is enabled.
	 */
	private void resetLoginButton() {
		loginButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bt_in_gray"));
		loginButton.setTextColor(Color.parseColor("#FFFFFF"));
	}

	@Override
	public void onClick(View view) {
		// Views are matched by resource ids that are looked up by name on every click, because the
		// ids are resolved at runtime through ResourceUtil.
		if (view.getId() == ResourceUtil.getResId(activity, "id", "iv_del")) {
			phoneEdit.setText("");
			codeEdit.setText("");
		} else if (view.getId() == ResourceUtil.getResId(activity, "id", "iv_userselect")) {
			if (userList.size() > 0) {
				// The keyboard is hidden from both fields first so the dropdown is not covered.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
				usernameLayout.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bg_in_edt_whi_yel"));
				showAccountPopup();
			}
		} else if (view.getId() == ResourceUtil.getResId(activity, "id", "bt_vetify")) {
			// Once a countdown has ended on a valid number, the label reads "重新发送". In that case
			// the user picks SMS or voice in a dialog; otherwise an SMS code is requested straight
			// away.
			if ("重新发送".equals(codeButton.getText())) {
				YXFSDKManager.getInstance(activity).showVertifyDialog(verifyListener, activity);
			} else {
				requestVerifyCode();
			}
		}
		else if (view.getId() == ResourceUtil.getResId(activity, "id", "ll_quick_back")) {
			// The counter goes up before the network check, so clicks made while offline are
			// counted too.
			++SDKAppService.click_register;
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}
			Intent intent = new Intent(activity, LoginQuickActivity.class);
			intent.putExtra("type", 1);
			putInputExtras(intent);
			startActivity(intent);
			// This screen finishes so the screens replace one another instead of stacking. The
			// extras let the next screen restore the inputs.
			finish();
		} else if (view.getId() == ResourceUtil.getResId(activity, "id", "ll_pwd_back")) {
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}
			Intent intent = new Intent(activity, LoginPwdActivity.class);
			putInputExtras(intent);
			startActivity(intent);
			finish();
		} else if (view.getId() == ResourceUtil.getResId(activity, "id", "btn_login")) {
			// The fields are revalidated here because the code watcher can leave the button
			// enabled after the code changes.
			++SDKAppService.click_loginMbile;
			String phone = phoneEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				ToastUtil.showToast(this, Messages.EMPTY_PHONE);
				phoneEdit.requestFocus();
				return;
			}
			if (!PhoneUtil.isValidPhone(phone) || phone.length() != 11) {
				ToastUtil.showToast(this, Messages.INVALID_PHONE);
				phoneEdit.requestFocus();
				return;
			}
			String code = codeEdit.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				ToastUtil.showToast(this, Messages.EMPTY_CODE);
				codeEdit.requestFocus();
				return;
			}
			if(code.length() != 4){
				ToastUtil.showToast(this, Messages.INVALID_CODE);
				codeEdit.requestFocus();
				return;
			}
			// The loading dialog is dismissed in LoginTask.onPostExecute whatever the result.
			DebugConfig.showLoading(activity, "正在登录...");
			new LoginTask(phone, code).execute();
		}
	}

	/**
	 * Shared by the code button and the SMS choice in the dialog. It validates the number and then
	 * sends the SMS request in the background.
	 */
	private void requestVerifyCode() {
		String phone = phoneEdit.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showToast(activity, Messages.EMPTY_PHONE);
			phoneEdit.requestFocus();
			return;
		}
		if (!PhoneUtil.isValidPhone(phone) || phone.length() != 11) {
			ToastUtil.showToast(activity, Messages.INVALID_PHONE);
			phoneEdit.requestFocus();
			return;
		}
		DebugConfig.showLoading(activity, Messages.SENDING_CODE);
		new SendCodeTask(phone).execute();
	}

	/**
	 * Posts the number and code for login off the main thread, then either logs in the single
	 * linked account or hands a list of them to the selection screen.
	 */
	public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
		private String phone, code;

		public LoginTask(String mobile, String code) {
			phone = mobile;
			this.code = code;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			return loginRequest();
		}

		/**
		 * Returns null when building the JSON fails or when ApiClient returns nothing.
		 * onPostExecute treats null as a network error.
		 */
		protected ResultCode loginRequest() {
			ResultCode result = null;
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("mobile", phone);
				jsonObj.put("code", code);
				jsonObj.put("device", "2");
				jsonObj.put("agent", SDKAppService.agentid);
				jsonObj.put("imeil", SDKAppService.dm.imeil);
				jsonObj.put("deviceinfo", SDKAppService.dm.deviceinfo);
				jsonObj.put("gameid", SDKAppService.gameid);
				LogUtil.getInstance("-----LoginPhoneActivity-----").d("手机验证码登录-----jsonStr = " + jsonObj);
				result = ApiClient.getInstance(activity).loginByPhone(jsonObj.toString());
				if (result != null) {
					LogUtil.getInstance("-----LoginPhoneActivity-----").d("手机验证码登录-----code = " + result.code);
					LogUtil.getInstance("-----LoginPhoneActivity-----").d("手机验证码登录-----msg = " + result.message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DebugConfig.dismissLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null) {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}
			// A nonzero server code is reported to the user with the server's message, and nothing
			// else happens.
			if (result.code != 0) {
				ToastUtil.showToast(activity, result.message);
				return;
			}

			// a single linked account logs in directly, several let the user choose
			if(result.yxfUserList!=null&&result.yxfUserList.size()>0){
				// With exactly one linked account, LoginAccPwdTask logs in with that account's
				// username and password, passing mode 1, the current inputs and the pass-through
				// "acc"/"pwd". With more than one, the whole ResultCode is put in the intent,
				// which requires it to be Serializable or Parcelable.
				if(result.yxfUserList.size()==1)
					new LoginAccPwdTask(result.yxfUserList.get(0).username, result.yxfUserList.get(0).password, activity,1,phoneEdit.getText().toString().trim(),codeEdit.getText().toString().trim(),account,password).execute();
				else {
					Intent intent = new Intent(activity, LoginYxfSeleAccActivity.class);
					intent.putExtra("ResultCode", result);
					intent.putExtra("type", 1);
					putInputExtras(intent);
					startActivity(intent);
					activity.finish();
				}
			}else{
				ToastUtil.showToast(activity, "游戏饭账号列表没有数据");
			}

		}
	}

	/**
	 * Requests an SMS code for the number. It starts the countdown only when the server replies
	 * with code 0.
	 */
	private class SendCodeTask extends AsyncTask<Void, Void, ResultCode> {
		String phone;

		public SendCodeTask(String mobile) {
			phone = mobile;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			return requestCode();
		}

		private ResultCode requestCode() {
			ResultCode result = null;
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("mobile", phone);
				LogUtil.getInstance("-----LoginPhoneActivity-----").d("手机获取验证码------jsonStr = " + jsonObj);
				result = ApiClient.getInstance(activity).sendMobileSms(jsonObj.toString());
				if (result != null) {
					LogUtil.getInstance("-----LoginPhoneActivity-----").d("手机获取验证码-----code = " + result.code);
					LogUtil.getInstance("-----LoginPhoneActivity-----").d("手机获取验证码-----message = " + result.message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DebugConfig.dismissLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null) {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}
			// The server message is shown only when DebugConfig.isDebug is false. It is shown for
			// both success and failure.
			if (!DebugConfig.isDebug)
				ToastUtil.showToast(activity, result.message);
			if (0 == result.code) {
				// This starts the same countdown that taskVoice starts, so both delivery channels
				// lock the code button for 60 seconds.
				countDownTimer.start();
				codeButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_gray"));
			}
		}
	}

	/**
	 * The keys here match the ones initData reads, so a screen that reads them back gets the
	 * trimmed inputs together with the pass-through values.
	 */
	private void putInputExtras(Intent intent) {
		intent.putExtra("phone", phoneEdit.getText().toString().trim());
		intent.putExtra("code", codeEdit.getText().toString().trim());
		intent.putExtra("acc", account);
		intent.putExtra("pwd", password);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling prevents later ticks or onFinish from touching this destroyed screen's views.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with the back key is reported to loginListener as error code 1.
		LoginErrorMsg mLoginErrorMsg = new LoginErrorMsg(1, "点击了返回键");
		loginListener.loginError(mLoginErrorMsg);
		finish();
	}

	/**
	 * Reads the last used account from the store on a worker thread. Any exception is treated as
	 * no account.
	 */
	private void loadLastUser() {
		new AsyncTask<Void, Void, YxfUserInfo>() {

			@Override
			protected YxfUserInfo doInBackground(Void... params) {
				try {
					return AccountStore.getInstance(activity).getLastAccount();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(YxfUserInfo lastUser) {
				onLastUserLoaded(lastUser);
			}

			protected void onLastUserLoaded(YxfUserInfo lastUser) {
				// Only a non-empty mobile number is copied into the field. That fires the phone
				// watcher just as typing would.
				if (null != lastUser) {
					if (!TextUtils.isEmpty(lastUser.mobile)) {
						phoneEdit.setText(lastUser.mobile);
						LogUtil.getInstance("-----LoginPhoneActivity-----").d("是否快速登录 = " + SDKAppService.isAutomatic);
					}
				}
				super.onPostExecute(lastUser);
			}
		}.execute();
	}

	/**
	 * Loads every stored account in the background and keeps one dropdown entry per distinct
	 * mobile number.
	 */
	private void loadUserList() {
		new AsyncTask<Void, Void, List<YxfUserInfo>>() {

			@Override
			protected List<YxfUserInfo> doInBackground(Void... params) {
				try {
					return AccountStore.getInstance(activity).getAllUsers();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<YxfUserInfo> users) {
				onUsersLoaded(users);
			}

			// keeps only accounts with a mobile number, one entry per number
			protected void onUsersLoaded(List<YxfUserInfo> users) {
				// Entries are copies of the stored fields. Duplicates are found by comparing
				// mobile numbers with entries already kept. For example, stored mobiles [A, B, A,
				// ""] give userList [A, B]: i=0 adds A, i=1 finds B new, i=2 finds A already
				// present, and i=3 is skipped as empty.
				if (null != users && users.size() > 0) {
					for (int i = 0; i < users.size(); i++) {
						if (null != users.get(i).mobile && !TextUtils.isEmpty(users.get(i).mobile)) {
							YxfUserInfo userInfo = new YxfUserInfo();
							userInfo.uid = users.get(i).uid;
							userInfo.memkey = users.get(i).memkey;
							userInfo.nickname = users.get(i).nickname;
							userInfo.flag = users.get(i).flag;
							userInfo.mobile = users.get(i).mobile;
							userInfo.username = users.get(i).username;
							userInfo.password = users.get(i).password;
							if (i == 0)
								userList.add(userInfo);
							else {
								boolean unique = true;
								for (int j = 0; j < userList.size(); j++) {
									if (userList.get(j).mobile.equals(users.get(i).mobile))
										unique = false;
								}
								if (unique)
									userList.add(userInfo);
							}
						}
						// The arrow becomes visible as soon as at least one number has been kept.
						if (userList.size() >0)
							arrowView.setVisibility(View.VISIBLE);
					}
				}
				super.onPostExecute(users);
			}
		}.execute();
	}

	/**
	 * The popup and its list are built once, on first use, with the width of the phone field at
	 * that moment. Later calls only refresh the adapter, because userList may have shrunk through
	 * deletions.
	 */
	private void showAccountPopup() {
		if (null == accountAdapter)
			accountAdapter = new AccountAdapter();
		int popupWidth = phoneEdit.getWidth();
		int popupHeight = LayoutParams.WRAP_CONTENT;
		if (popupWindow == null) {
			View popView = LayoutInflater.from(activity).inflate(ResourceUtil.getResId(activity, "layout", "yxf_edit_list"), null);
			MyMaxHeightListView listView = (MyMaxHeightListView) popView.findViewById(ResourceUtil.getResId(activity, "id", "lv_pw"));
			// The list is capped at 120dp converted to pixels, so a long account list scrolls
			// inside the popup.
			listView.setListViewHeight(DensityUtil.dip2px(activity, 120));
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setAdapter(accountAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a number writes it into the field, and the phone watcher then
					// updates the clear icon and the buttons.
					popupWindow.dismiss();
					String mobile = userList.get(position).mobile;
					phoneEdit.setText(mobile);
				}
			});
			// The popup is created focusable and given a background drawable, so it closes when
			// the user touches outside it. The dismiss listener then restores the arrow and the
			// field background.
			popupWindow = new PopupWindow(popView, popupWidth, popupHeight, true);

			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setContentView(popView);
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					arrowView.setImageResource(ResourceUtil.getResId(activity, "drawable", "yxf_down_arrow"));
					usernameLayout.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bt_in_edt_whi"));
				}
			});
		} else {
			accountAdapter.notifyDataSetChanged();
		}

		// The popup is shown under the phone field and moved up by 6 pixels.
		popupWindow.showAsDropDown(phoneEdit, 0, -6);
		// Switches to the up-arrow image while the popup is open. onDismiss switches it back.
		arrowView.setImageResource(ResourceUtil.getResId(activity, "drawable", "yxf_down_up"));
	}

	/**
	 * Adapts userList directly to the dropdown rows. Each row shows a mobile number and has a
	 * delete icon.
	 */
	private class AccountAdapter extends BaseAdapter {

		private ImageView deleteView;

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getResId(activity, "layout", "yxf_edit_list_item"), null);
			}

			TextView phoneView = (TextView) convertView.findViewById(ResourceUtil.getResId(activity, "id", "tv_username"));
			deleteView = (ImageView) convertView.findViewById(ResourceUtil.getResId(activity, "id", "ib_delete"));
			// Deleting a row clears both fields if that number is currently entered. It removes
			// the account from the store by its username and removes the row from userList. When
			// the list becomes empty, it also hides the arrow and closes the popup.
			deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(phoneEdit.getText().toString().trim().equals(userList.get(position).mobile)){
						phoneEdit.setText("");
						codeEdit.setText("");
					}
					AccountStore.getInstance(activity).removeAccount(userList.get(position).username);
					userList.remove(position);
					if (null != accountAdapter)
						accountAdapter.notifyDataSetChanged();
					if(userList.size()<=0){
						arrowView.setVisibility(View.INVISIBLE);
						popupWindow.dismiss();					}
				}
			});
			phoneView.setText(userList.get(position).mobile);

			return convertView;
		}
	}

}
