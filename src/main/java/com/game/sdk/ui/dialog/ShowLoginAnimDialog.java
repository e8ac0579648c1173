/*
 * Plays a short auto-login screen for the stored user, then completes the login. onCreate fills in
 * the avatar and nickname, starts a spinning ring and posts message 0 for 3.5 s later. The handler
 * then swaps to the second layout and, 1.5 s after that, calls LoginSuccess with mode 1 and
 * dismisses. Tapping the first layout before the swap cancels the sequence, turns automatic login
 * off and opens the phone login screen. The static helpers load the avatar from a memory cache,
 * then a disk cache, then the network.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.util.BitmapDiskCache;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.LruCacheUtils;
import com.game.sdk.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowLoginAnimDialog extends Dialog {

	Context context;
	Activity activity;
	
	RelativeLayout firstLayout;
	RelativeLayout secondLayout;
	ImageView circleView;
	ImageView avatarView;
	TextView nickView;
	TextView nameView;
	
	public ShowLoginAnimDialog(Context context,int themeResId,Activity activity) {
		super(context, themeResId);
		this.context = context;
		this.activity = activity;
	}

	public ShowLoginAnimDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			LogUtil.getInstance("-----ShowLoginAnimDialog-----").d(
					"登录动画-----ShowLoginAnimDialog========= ");
			return;
		}
		setContentView(ResourceUtil.getResId(context, "layout",
				"yxf_dialog_login_anim"));
		setCanceledOnTouchOutside(false);
		
		firstLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(context, "id","ll_login_anim1"));
		secondLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(context, "id","ll_login_anim2"));
		avatarView = (ImageView) findViewById(ResourceUtil.getResId(context, "id","iv_img"));
		circleView = (ImageView) findViewById(ResourceUtil.getResId(context, "id","iv_circle"));
		nameView = (TextView) findViewById(ResourceUtil.getResId(context, "id","tv_name1"));
		nickView = (TextView) findViewById(ResourceUtil.getResId(context, "id","tv_name2"));
		
		// Removing message 0 is enough to stop the sequence, because message 1 is only posted
		// while handling message 0, and by then this layout is GONE and takes no taps.
		firstLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeMessages(0);
				SDKAppService.isAutomatic = false;
				Intent showPhoneIntent=new Intent(context,LoginPhoneActivity.class);
				showPhoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(showPhoneIntent);
				dismiss();
			}
		});
		
		//设置名称与头像
		if(SDKAppService.yxfUserInfo.headImg!=null && !"".equals(SDKAppService.yxfUserInfo.headImg)){
			loadImage(avatarView, SDKAppService.yxfUserInfo.headImg,0);
		}else {
			avatarView.setImageResource(ResourceUtil.getResId(context, "drawable","yxf_user_icon"));
		}
		nameView.setText(SDKAppService.yxfUserInfo.nickname);
		nickView.setText(SDKAppService.yxfUserInfo.nickname);
		
		circleView.startAnimation(createRotateAnimation());
		handler.sendEmptyMessageDelayed(0, 3500);
		
	}

	/**
	 * Built with the no-argument constructor during field initialisation, so it runs on the looper
	 * of the thread that constructs the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				firstLayout.setVisibility(View.GONE);
				secondLayout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(1, 1500);
				break;

			case 1:
				YXFSDKManager.getInstance(activity).LoginSuccess(activity,1, SDKAppService.logincallBack);
				dismiss();
				break;
			}

		}
	};
	
	
	/**
	 * Turns 0 to 355 degrees about the view's centre in 888 ms at constant speed; a repeat count
	 * of -1 repeats it indefinitely.
	 */
	public static Animation createRotateAnimation() {
		RotateAnimation mRotateAnim = new RotateAnimation(0, 355, RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
        RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
        mRotateAnim.setInterpolator(new LinearInterpolator()); 
        mRotateAnim.setDuration(888);
        mRotateAnim.setRepeatCount(-1);
        mRotateAnim.setStartOffset(0);
        mRotateAnim.setRepeatMode(Animation.RESTART);
        return mRotateAnim;  
	}
	
	
	//加载头像
	public static void loadImage(final ImageView imageView, final String url,int imageType) {
		// On a memory-cache miss, any disk-cached copy is shown at once and the network fetch
		// still runs, so the downloaded image replaces it and goes into the memory cache.
		// imageType is only passed through to the disk cache.
		final Context context=imageView!=null?imageView.getContext():null;
		Bitmap bitmap = LruCacheUtils.getInstance().getBitmap(url);
		if (null!=bitmap) {
			if (null!=imageView) {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			// 先读本地缓存，再在子线程中重新获取
			bitmap=new BitmapDiskCache().loadBitmap(url, context);
			if (bitmap!=null) {
				imageView.setImageBitmap(bitmap);
			}
			loadBitmapAsync(url, new BitmapCallback() {
				@Override
				public void onBitmapLoaded(final Bitmap loaded) {
					// The callback runs on the download thread, so the view update is posted to
					// the view's thread.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							if (null!=loaded) {
								if (null!=imageView) {
									imageView.setImageBitmap(loaded);
								}
								LruCacheUtils.getInstance().putBitmap(url, loaded);
							}
						}
					});
				}
			},context,imageType);
		}
	}
	
	/**
	 * Starts a new thread per call, and an empty url returns with no callback. The bitmap goes to
	 * the disk cache before the callback, which fires only for a non-null bitmap, so an
	 * IOException or undecodable response produces no call at all.
	 */
	public static void loadBitmapAsync(final String url,final BitmapCallback callback,final Context ctx,final int imageType) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setUseCaches(true);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					//先缓存到本地
					new BitmapDiskCache().saveBitmap(url, bitmap, ctx,imageType);
					is.close();
					if (bitmap!=null) {
						callback.onBitmapLoaded(bitmap);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
		
		
	}
	
	/**
	 * loadBitmapAsync invokes this on its own background thread, not the main thread.
	 */
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

}
