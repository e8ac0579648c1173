/*
 * Runs the account-and-password login screen and the dropdown of stored accounts. onCreate sets
 * orientation and layout, initViews binds views and handlers, and initData fills the fields from
 * intent extras or, when no account was passed, from the last stored account, then loads every
 * stored account in the background. Text watchers enable the login button only while both trimmed
 * fields exceed five characters. The savedUsers list is shared by the watchers, the popup and its
 * adapter. Moving to the phone or quick screens forwards phone, code and the typed fields as
 * extras.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.ui.task.LoginAccPwdTask;
import com.game.sdk.ui.weight.MyMaxHeightListView;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginPwdActivity extends Activity implements View.OnClickListener {
	private Activity activity;

	private EditText accountEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private LinearLayout phoneBackLayout;
	private LinearLayout quickBackLayout;

	/**
	 * Taken from the launching intent and possibly null; passed unchanged to LoginAccPwdTask and
	 * forwarded by saveStateToIntent.
	 */
	private String phone;
	private String code;

	private RelativeLayout usernameLayout;
	private Button forgetButton;
	private ImageView clearIcon;
	private ImageView userSelectIcon;
	/**
	 * Holds only stored accounts with non-empty username and password. The focus handler, the text
	 * watchers and the popup all check its size, so the dropdown arrow shows only when it has
	 * entries.
	 */
	private List<YxfUserInfo> savedUsers = new ArrayList<YxfUserInfo>();
	private UserListAdapter userAdapter;
	private PopupWindow userPopup;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation comes from the SDK manager's landscape setting, with sensor rotation allowed
		// within that orientation.
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_pwd"));
		activity = this;

		YXFSDKManager.getInstance(activity).getWindow(activity,20);

		// initViews must run before initData, because initData writes into the EditTexts that
		// initViews looks up.
		initViews();
		initData();
	}

	private void initViews() {
		accountEdit = (EditText) this.findViewById(ResourceUtil.getResId(activity, "id", "et_account"));
		passwordEdit = (EditText) this.findViewById(ResourceUtil.getResId(activity, "id", "et_pwd"));
		userSelectIcon = (ImageView) findViewById(ResourceUtil.getResId(activity,"id","iv_userselect"));
		clearIcon = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_del"));
		forgetButton = (Button) findViewById(ResourceUtil.getResId(activity,"id","bt_forget"));
		loginButton = (Button) this.findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));
		phoneBackLayout = (LinearLayout) findViewById(ResourceUtil.getResId(activity,"id","ll_phone_back"));
		quickBackLayout = (LinearLayout) findViewById(ResourceUtil.getResId(activity,"id","ll_quick_back"));
		usernameLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity,"id","rl_username"));

		clearIcon.setOnClickListener(this); // Clear
		userSelectIcon.setOnClickListener(this); // Stored Accounts
		forgetButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		phoneBackLayout.setOnClickListener(this);
		quickBackLayout.setOnClickListener(this);
		// Registered last because the listeners use clearIcon, userSelectIcon and loginButton,
		// which are bound above.
		initListeners();
	}

	private void initData() {
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		String acc = getIntent().getStringExtra("acc");
		String pwd = getIntent().getStringExtra("pwd");
		// setText fires the watchers registered in initViews, so the button state follows
		// prefilled values; acc "player01" with pwd "123456" (six characters each) enables login.
		accountEdit.setText(acc);
		passwordEdit.setText(pwd);
		// The last stored account is used only when no account was passed in, so values carried
		// back from another login screen win.
		if (TextUtils.isEmpty(acc)) {
			autoFillLastUser();
		}
		// Runs in every case; the arrow stays hidden until this background load finds a usable
		// account.
		loadSavedUsers();
	}

	private void initListeners() {
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus gain the clear icon replaces the arrow only if there is text; on focus
				// loss the clear icon hides and the arrow returns only if stored accounts exist.
				if(hasFocus){
					if(!"".equals(accountEdit.getText().toString().trim())){
						clearIcon.setVisibility(View.VISIBLE);
						userSelectIcon.setVisibility(View.INVISIBLE);
					}
				}else{
					clearIcon.setVisibility(View.INVISIBLE);
					if(savedUsers.size() > 0)
						userSelectIcon.setVisibility(View.VISIBLE);
				}
			}
		});

		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Which icon shows depends on focus, because text can also be set from code, such
				// as a popup pick or autofill, while the field is not focused.
				if(!"".equals(s.toString())){
					if(accountEdit.isFocused()){
						clearIcon.setVisibility(View.VISIBLE);
						userSelectIcon.setVisibility(View.INVISIBLE);
					}else{
						clearIcon.setVisibility(View.INVISIBLE);
						if(savedUsers.size() > 0)
							userSelectIcon.setVisibility(View.VISIBLE);
					}
					// Both trimmed lengths must be above five: "abcde" keeps login disabled, while
					// "abcdef" enables it if the password also has six or more characters.
					if (!"".equals(passwordEdit.getText().toString().trim()) && passwordEdit.getText().toString().trim().length() > 5 && s.toString().trim().length() > 5) {
						enableLogin();
					} else {
						disableLogin();
					}
				}else{
					// Empty account text always disables login, whatever the password holds.
					clearIcon.setVisibility(View.INVISIBLE);
					if(savedUsers.size() > 0)
						userSelectIcon.setVisibility(View.VISIBLE);
					disableLogin();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the account watcher's rule from the password side, so whichever field
				// changes last decides the button state.
				if(!"".equals(s.toString().trim()) && !"".equals(accountEdit.getText().toString().trim()) && s.toString().trim().length() > 5 && accountEdit.getText().toString().trim().length() > 5){
					enableLogin();
				}else{
					disableLogin();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Changes background, text color and enabled flag together, so the button's look always
	 * matches whether it can be clicked.
	 */
	private void enableLogin(){
		loginButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_lin_shape_red"));
		loginButton.setTextColor(Color.parseColor("#35280B"));
		loginButton.setEnabled(true);
	}

	private void disableLogin(){
		loginButton.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_gray"));
		loginButton.setTextColor(Color.parseColor("#FFFFFF"));
		loginButton.setEnabled(false);
	}

	public void onClick(View v) {
		// Ids are resolved by name through ResourceUtil at run time, so each branch compares
		// against a freshly looked-up id.
		if(v.getId() == ResourceUtil.getResId(activity,"id","iv_del")){
			// Clearing both fields fires the watchers, which disable login and bring back the
			// arrow if stored accounts exist.
			accountEdit.setText("");
			passwordEdit.setText("");
		} else if(v.getId() == ResourceUtil.getResId(activity,"id","iv_userselect")){
			if(savedUsers.size() > 0){
				// Hides the soft keyboard for both fields before the dropdown opens under the
				// account field.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
				usernameLayout.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bg_in_edt_whi_yel"));
				showUserPopup();
			}
		}else if(v.getId() == ResourceUtil.getResId(activity,"id","bt_forget")){
			// The counter is incremented before the network check, so the click counts even when
			// offline.
			SDKAppService.click_clickforgetPass++;
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtil.showToast(this, Messages.NETWORK_ERROR);
				return;
			}
			// finish follows startActivity, so this screen does not stay on the back stack.
			startActivity(new Intent(activity,ForgetChoseActivity.class));
			finish();
		} else if (v.getId() == ResourceUtil.getResId(activity,"id","ll_phone_back")){
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtil.showToast(this, Messages.NETWORK_ERROR);
				return;
			}
			Intent intent = new Intent(activity,LoginPhoneActivity.class);
			saveStateToIntent(intent);
			startActivity(intent);
			finish();
		} else if (v.getId() == ResourceUtil.getResId(activity,"id","ll_quick_back")){
			SDKAppService.click_register++;
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtil.showToast(this, Messages.NETWORK_ERROR);
				return;
			}
			Intent intent = new Intent(activity,LoginQuickActivity.class);
			// Besides the saved field state, LoginQuickActivity receives the type extra 2.
			intent.putExtra("type",2);
			saveStateToIntent(intent);
			startActivity(intent);
			finish();
		} else if(v.getId() == ResourceUtil.getResId(activity,"id","btn_login")){
			SDKAppService.click_loginPassAndName++;
			String username = accountEdit.getText().toString().trim();
			// The button is normally disabled for short input, but these checks still stop an
			// empty value from reaching the task.
			if(TextUtils.isEmpty(username)){
				ToastUtil.showToast(this, Messages.EMPTY_ACCOUNT);
				accountEdit.requestFocus();
				return;
			}

			String password = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(this, Messages.EMPTY_PASSWORD);
				passwordEdit.requestFocus();
				return;
			}
			// Shows a loading indicator with the message "Logging in..." before the asynchronous
			// login starts.
			DebugConfig.showLoading(activity, "正在登录...");
			// The trimmed username and password are passed twice, along with mode 2 and the phone
			// and code extras.
			new LoginAccPwdTask(username,password, activity, 2,phone,code,accountEdit.getText().toString().trim(),passwordEdit.getText().toString().trim()).execute();
		} 
	}

	/**
	 * Uses the same keys that initData reads, so the next screen can restore phone, code and the
	 * typed fields.
	 */
	private void saveStateToIntent(Intent intent) {
		intent.putExtra("phone",phone);
		intent.putExtra("code",code);
		intent.putExtra("acc",accountEdit.getText().toString().trim());
		intent.putExtra("pwd",passwordEdit.getText().toString().trim());
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports a cancel with code 1 and the message "back key clicked" through the static
		// listener on LoginPhoneActivity; that listener must be set before this screen opens, or
		// this line throws.
		LoginErrorMsg msg = new LoginErrorMsg(1, "点击了返回键");
		LoginPhoneActivity.loginListener.loginError(msg);
		finish();
	}


	//从本地取出上次登录账号密码
	private void autoFillLastUser(){

		// Reads the last account off the main thread; any exception is printed and gives null,
		// which onPostExecute ignores.
		new AsyncTask<Void, Void, YxfUserInfo>() {
			@Override
			protected YxfUserInfo doInBackground(Void... arg0) {
				YxfUserInfo data = null;
				try {
					data = AccountStore.getInstance(activity).getLastAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(YxfUserInfo result) {
				// Fills both fields only when both stored values are non-empty, so a partial
				// record leaves the fields unchanged.
				if(null != result && !TextUtils.isEmpty(result.username) && !TextUtils.isEmpty(result.password)){
					accountEdit.setText(result.username);
					passwordEdit.setText(result.password);
					LogUtil.getInstance("-----LoginPwdActivity-----").d("是否快速登录 = "+ SDKAppService.isAutomatic);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	//从本地取出所有保存的账号密码
	private void loadSavedUsers(){
		// Loads every stored account off the main thread; as with the autofill task, a failure
		// gives null and nothing is added.
		new AsyncTask<Void, Void, List<YxfUserInfo>>() {
			@Override
			protected List<YxfUserInfo> doInBackground(Void... arg0) {
				List<YxfUserInfo> data = null;
				try {
					data = AccountStore.getInstance(activity).getAllUsers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(List<YxfUserInfo> result) {
				if(null != result && result.size() > 0){
					for(int i = 0; i< result.size();i++){
						// Skips records missing a username or password and copies seven fields of
						// the rest into new objects; with three stored records, one lacking a
						// password, savedUsers gains two.
						if(null != result.get(i).username && !TextUtils.isEmpty(result.get(i).username) && null != result.get(i).password && !TextUtils.isEmpty(result.get(i).password)){
							YxfUserInfo dataUser = new YxfUserInfo();
							dataUser.uid = result.get(i).uid;
							dataUser.memkey = result.get(i).memkey;
							dataUser.nickname = result.get(i).nickname;
							dataUser.flag = result.get(i).flag;
							dataUser.mobile = result.get(i).mobile;
							dataUser.username = result.get(i).username;
							dataUser.password = result.get(i).password;

							savedUsers.add(dataUser);
						}
					}
					// Showing the arrow here, on the main thread, makes the dropdown reachable
					// once data exists.
					if(savedUsers.size() > 0)
						userSelectIcon.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Creates the adapter and popup on the first call and reuses them later, only refreshing the
	 * adapter, so the popup width is the account field's width at first display.
	 */
	private void showUserPopup() {
		if(null == userAdapter){
			userAdapter = new UserListAdapter();
		}
		int popupWidth = accountEdit.getWidth();
		int popupHeight = FrameLayout.LayoutParams.WRAP_CONTENT;

		if (userPopup == null) {
			View view = LayoutInflater.from(activity).inflate(ResourceUtil.getResId(activity, "layout", "yxf_edit_list"), null);
			MyMaxHeightListView listView=(MyMaxHeightListView) view.findViewById(ResourceUtil.getResId(activity, "id", "lv_pw"));
			// Caps the list at 120dp, converted to pixels, so long account lists scroll instead of
			// growing.
			listView.setListViewHeight(DensityUtil.dip2px(activity,120));
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setAdapter(userAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismisses first, then fills the fields; the fill fires the watchers, which
					// enable login when both values have six or more characters.
					userPopup.dismiss();

					String username = savedUsers.get(position).username;
					String password = savedUsers.get(position).password;

					accountEdit.setText(username);
					passwordEdit.setText(password);
				}
			});

			// Focusable, with a transparent background drawable set next, so touches outside the
			// popup close it.
			userPopup = new PopupWindow(view, popupWidth, popupHeight, true);
			userPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			userPopup.setContentView(view);
			userPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores the arrow image and field background set when the popup opened,
					// whether closed by a pick, an outside touch or deleting the last entry.
					userSelectIcon.setImageResource(ResourceUtil.getResId(activity,"drawable","yxf_down_arrow"));
					usernameLayout.setBackgroundResource(ResourceUtil.getResId(activity,"drawable","yxf_bt_in_edt_whi"));
				}
			});
		} else {
			userAdapter.notifyDataSetChanged();
		}


		// Anchored below the account field and shifted up 6 pixels.
		userPopup.showAsDropDown(accountEdit,0, -6);
		userSelectIcon.setImageResource(ResourceUtil.getResId(activity,"drawable","yxf_down_up"));
	}

	/**
	 * Reads savedUsers directly, so list positions are indices into that list.
	 */
	private class UserListAdapter extends BaseAdapter {
		
		/** 删除账号记录按钮 **/
		private ImageView deleteIcon;
		@Override
		public int getCount() {
			return savedUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return savedUsers.get(position);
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

			TextView username = (TextView) convertView.findViewById(ResourceUtil.getResId(activity, "id", "tv_username"));

			deleteIcon = (ImageView) convertView.findViewById(ResourceUtil.getResId(activity, "id", "ib_delete"));
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the deleted account is the one typed in, both fields are cleared first,
					// which also disables login through the watchers.
					if(accountEdit.getText().toString().trim().equals(savedUsers.get(position).username)){
						accountEdit.setText("");
						passwordEdit.setText("");
					}
					// Deletes from the store by username, then from savedUsers by the row position
					// captured when the row was bound.
					AccountStore.getInstance(activity).removeAccount(savedUsers.get(position).username);
					savedUsers.remove(position);
					if(null != userAdapter){
						userAdapter.notifyDataSetChanged();
					}
					// When the last entry goes, the arrow hides and the popup closes, and its
					// dismiss listener resets the icon and background.
					if(savedUsers.size() <= 0){
						userSelectIcon.setVisibility(View.INVISIBLE);
						userPopup.dismiss();
					}
				}
			});
			
			// Only the username is shown; the password stays in savedUsers for filling the fields
			// on selection.
			username.setText(savedUsers.get(position).username);
			return convertView;
		}
	}
}
