/*
 * Shows the account and password passed in by the caller. One second later, if write-storage
 * permission is granted, it captures the window and saves it as a PNG named after the account. The
 * ResultCode extra carries the logged-in user data, which is copied into SDKAppService and saved
 * only when the login button is pressed. The back key is swallowed, so that button is the way out
 * of the screen.
 */
package com.game.sdk.ui.mainUI;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示账号密码页面
 */
public class LoginQuickResultActivity extends Activity implements View.OnClickListener {

	private Activity activity;

	private TextView accountNameView;
	private TextView passwordView;
	private Button loginButton;
	private String acc = "";
	private String pwd = "";
	/**
	 * Read from the "ResultCode" extra. saveLoginAndFinish needs it non-null, with a non-empty
	 * gameUserList.
	 */
	private ResultCode result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_quick_result"));
		activity = this;

		YXFSDKManager.getInstance(activity).getWindow(activity, 20);

		initViews();

		initData();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		accountNameView = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "tv_pwd_email_name_value"));
		passwordView = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "tv_pwd_email_add_value"));
		loginButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));
		loginButton.setOnClickListener(this);

	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 */
	private void initData() {
		acc = getIntent().getStringExtra("acc");
		pwd = getIntent().getStringExtra("pwd");

		result = (ResultCode) getIntent().getSerializableExtra("ResultCode");

		accountNameView.setText(acc);
		passwordView.setText(pwd);

		//注册成功弹窗保存账号密码自动截图
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Without the permission only a toast is shown. The loading indicator is
					// dismissed in both cases.
					if (ContextCompat.checkSelfPermission(activity,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						Bitmap bitmap = captureScreen();
						saveScreenshot(LoginQuickResultActivity.this, acc, bitmap);
					} else {
						ToastUtil.showToast(activity, "权限未开启，截图失败");
					}
					DebugConfig.dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);


	}

	@Override
	public void onClick(View v) {

		if (v.getId() == ResourceUtil.getResId(activity, "id", "btn_login")) {
			saveLoginAndFinish();
		}
	}

	private void saveLoginAndFinish() {
		// Skips the work if the activity is already finishing, such as on a second tap.
		if (!activity.isFinishing()) {

			// Only the first gameUserList entry becomes the current game user. Mode 3 matches the
			// value LoginQuickActivity passes to LoginAccPwdTask.
			SDKAppService.gameUserInfo = result.gameUserList.get(0);
			SDKAppService.yxfUserInfo = result.yxfUserInfo;

			YXFSDKManager.getInstance(activity).saveLoginSuccessData(activity, 3);

			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key instead of passing it on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	// 截屏
	public Bitmap captureScreen() {
		// Turns on the decor view's drawing cache and returns its bitmap, which covers the whole
		// window including the shown account and password.
		View decorView = getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		return decorView.getDrawingCache();
	}

	//将截取到的图片保存到sd卡中
	public void saveScreenshot(Activity activity, String filename, Bitmap bm) {

		// Saves to external storage when it is mounted, otherwise to the app's files directory,
		// under the same subfolder. The file name is the account plus ".png", so account "abc"
		// gives ".../abc.png", and a later save for the same account writes to the same file.
		String dirPath = "";

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DemoPlay/账号/";
		} else {
			dirPath = activity.getFilesDir().getAbsolutePath() + "/DemoPlay/账号/";
		}

		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dirPath + filename + ".png");

		// A createNewFile failure is only logged. The FileOutputStream below creates or truncates
		// the file anyway, and the method returns early only if opening it fails.
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Also inserts the image into the MediaStore, using the account as its title.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), filename, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String path = file.getAbsolutePath();
		// Asks the media scanner to index the saved file so it appears in galleries.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
		activity.sendBroadcast(intent);
	}
}
