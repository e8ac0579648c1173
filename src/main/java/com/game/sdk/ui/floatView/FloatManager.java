/*
 * Shows a draggable floating icon as an application window over the activity, plus a bottom drop
 * zone (RocketLauncher) while the icon is dragged. The touch listener drives everything. A press
 * stops all animations. A move repositions the window and shows the drop zone. A release either
 * drops the icon into the zone and hides it, treats a small movement as a click that opens a web
 * page activity, or slides the icon to the nearer side edge. UI work is posted as Handler
 * messages, and a one-second CountDownTimer restarted by RESET_ANIMATION ends by posting
 * TUCK_ICON. The rawX/rawY/touchOffset fields are shared by dragging, edge sliding and the
 * left-or-right choice of animations.
 */
package com.game.sdk.ui.floatView;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

/**
 * 浮标管理类
 */
public class FloatManager {

    private static FloatManager instance = null;

    /**
     * Lazy singleton. The activity from the first call is kept until it is destroyed; until then
     * later calls ignore their argument, after that the next call builds a new manager on its own.
     */
    public static synchronized FloatManager getInstance(Activity activity) {
        if (instance == null || instance.activity.isDestroyed()) {
            LogUtil .getInstance("-----FloatManager-----").e("FloatManager============");
            instance = new FloatManager(activity);
        }
        return instance;
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout floatLayout;
    private Activity activity;
    
    /**
     * Touch point inside the icon at ACTION_DOWN; it is subtracted from the raw screen position so
     * the icon keeps the same grab point while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Finger position at ACTION_DOWN, with Y reduced by the status bar height; it is compared with
     * the release position to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Latest finger position, with the status bar removed from Y. The window's x/y are rawX -
     * touchOffsetX and rawY - touchOffsetY. slideToEdge and enterRocketMode overwrite these values
     * so later animations know which edge the icon sits on.
     */
    private float rawX;
    private float rawY;


    /**
     * Side length of the square float window and of the icon inside it, converted to pixels
     * through DensityUtil.dip2px.
     */
    private int iconSizeDp = 42;
    private RelativeLayout redDotLayout;
    private TextView redCountText;

    private TimeCount timer;
    private ImageView floatIcon;
    private LinearLayout touchLayout;

    /**
     * Non-null only while the drop zone is attached to the window manager; hideRocket clears it
     * and showRocket builds a new one.
     */
    private RocketLauncher rocketLauncher;
    /**
     * Kept across hide/show cycles and rebuilt only when the screen width no longer matches its
     * width.
     */
    private WindowManager.LayoutParams rocketLayoutParams;

    // 动画
    private AnimationSet iconAnimSet;
    /**
     * Red dot counterpart of iconAnimSet, rebuilt on each TUCK_ICON so the dot moves with the
     * icon.
     */
    private AnimationSet redDotAnimSet;

    public FloatManager(Activity activity) {
        init(activity);
    }

    /**
     * The window is created before the order popup because showOrderPopup positions itself from
     * layoutParams.x/y.
     */
    private void init(Activity activity) {
        this.activity = activity;
        // One-shot 1 s countdown. On finish it posts TUCK_ICON, which tucks the icon halfway
        // off the edge.
        timer = new TimeCount(1000, 1000);
        createFloatWindow();
        showOrderPopupIfEnabled();
    }

    private PopupWindow orderPopup;

    /**
     * The "is_show_float_order" flag defaults to true, so the popup appears unless the preference
     * was stored as false. The delayed dismiss runs on the Handler of the constructing thread's
     * looper.
     */
    private void showOrderPopupIfEnabled() {
        SharedPreferences preferences = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (preferences.getBoolean("is_show_float_order", true)) {
            // 显示浮标提示弹窗，10秒后关闭
            showOrderPopup();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissOrderPopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10000);
        }
    }

    /**
     * 创建浮标
     */
    private void createFloatWindow() {
        // Window parameters are kept in a field and mutated in place by dragging, sliding and
        // enterRocketMode, then pushed with updateViewLayout.
        layoutParams = new WindowManager.LayoutParams();
        LogUtil.getInstance("-----FloatManager-----").d("mActivity = "+activity);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        LogUtil.getInstance("-----FloatManager-----").d("mWindowManager = "+windowManager);
        // TYPE_APPLICATION makes this a window of the activity, not a system overlay.
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the icon's rectangle
        // go to the game.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        LogUtil.getInstance("-----FloatManager-----").d("浮标type = "+layoutParams.type);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // LEFT|TOP gravity makes x/y offsets from the top-left corner, matching the raw touch
        // coordinates used while dragging.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The icon starts on the left edge at half screen height.
        layoutParams.x = 0;
        layoutParams.y = DensityUtil.getScreenHeight(activity) / 2;

        layoutParams.width = DensityUtil.dip2px(activity, iconSizeDp);
        layoutParams.height = DensityUtil.dip2px(activity, iconSizeDp);
        floatLayout = (LinearLayout) LayoutInflater.from(activity).inflate(ResourceUtil.getResId(activity, "layout", "yxf_float_layout"), null);
        LogUtil.getInstance("-----FloatManager-----").d("mLayoutParams.width = "+layoutParams.width);
        LogUtil.getInstance("-----FloatManager-----").d("mLayoutParams.height = "+layoutParams.height);
        // The layout must be attached before initViews looks up its children and installs
        // listeners.
        windowManager.addView(floatLayout, layoutParams);

        initViews();
    }

    /**
     * 初始化各个view
     */
    private void initViews() {
        floatIcon = (ImageView) floatLayout.findViewById(ResourceUtil.getResId(activity, "id", "iv_float"));
        redDotLayout = (RelativeLayout) floatLayout.findViewById(ResourceUtil.getResId(activity, "id", "infor_ll"));
        touchLayout = (LinearLayout) floatLayout.findViewById(ResourceUtil.getResId(activity, "id", "ll_fuck"));
        redCountText = (TextView) floatLayout.findViewById(ResourceUtil.getResId(activity, "id", "infor_count"));

        LogUtil.getInstance("-----FloatManager-----").d("redNoticesCount = "+SDKAppService.redNoticesCount);
        // INVISIBLE rather than GONE keeps the red dot's space in the layout, so showing it later
        // does not reflow the icon.
        if (SDKAppService.redNoticesCount <= 0) {
            redDotLayout.setVisibility(View.INVISIBLE);
        } else {
            redDotLayout.setVisibility(View.VISIBLE);
            redCountText.setText(SDKAppService.redNoticesCount + "");
        }

        floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // If any view lookup failed, no listeners are installed and the icon stays inert.
        if (null == floatIcon || null == floatLayout || null == windowManager || null == touchLayout) {
            return;
        }

        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	LogUtil.getInstance("-----FloatManager-----").d("onTouch");
            	// The preference is read on every touch event, so any touch closes the order popup
            	// while the flag is still true.
            	SharedPreferences preferences = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
                if (preferences.getBoolean("is_show_float_order", true)) {
                    dismissOrderPopup();
                }

                if (SDKAppService.redNoticesCount <= 0) {
                    redDotLayout.setVisibility(View.INVISIBLE);
                } else {
                    redDotLayout.setVisibility(View.VISIBLE);
                    redCountText.setText(SDKAppService.redNoticesCount + "");
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	LogUtil.getInstance("-----FloatManager-----").d("onTouch-----ACTION_DOWN");
                        floatIcon.setImageResource(ResourceUtil.getResId(activity, "drawable", "yxf_fubiao_draw"));
                        // Cancels the pending tuck countdown and clears the tuck and tip
                        // animations, so the icon is drawn at its real window position while held.
                        handler.sendEmptyMessage(CLEAR_ANIMATION);
                        touching = true;
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = event.getRawX();
                        // The status bar height (the top of the visible display frame) is removed
                        // from Y so it matches window coordinates under TOP gravity.
                        downRawY = event.getRawY() - getStatusBarHeight();
                        rawX = event.getRawX();
                        rawY = event.getRawY() - getStatusBarHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    	LogUtil.getInstance("-----FloatManager-----").d("onTouch-----ACTION_MOVE");
                        handler.sendEmptyMessage(CLEAR_ANIMATION);
                        // On every move the icon is forced back to the full square size with
                        // center crop.
                        ViewGroup.LayoutParams params = floatIcon.getLayoutParams();
                        params.width = DensityUtil.dip2px(activity, iconSizeDp);
                        params.height = DensityUtil.dip2px(activity, iconSizeDp);
                        floatIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        floatIcon.setAdjustViewBounds(true);
                        floatIcon.setLayoutParams(params);

                        rawX = event.getRawX();
                        rawY = event.getRawY() - getStatusBarHeight();
                        // touching is already true, so the first move attaches the drop zone; a
                        // press without movement never shows it.
                        updateRocketVisibility();
                        updateViewPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                    	LogUtil.getInstance("-----FloatManager-----").d("onTouch-----ACTION_UP");
                    	floatIcon.setImageResource(ResourceUtil.getResId(activity, "drawable", "yxf_fubiao"));
                        if (SDKAppService.redNoticesCount <= 0) {
                            redDotLayout.setVisibility(View.INVISIBLE);
                        } else {
                            redDotLayout.setVisibility(View.VISIBLE);
                        }
                        touching = false;
                    	// The drop test uses the window position left by the last ACTION_MOVE, not
                    	// the release point.
                    	if (isInRocketArea()) {
                            enterRocketMode();
                        } else {
                            updateRocketVisibility();
                            slideToEdge(200);
                            // A release within 20 px of the press on both axes counts as a tap.
                            // For example, a press at (100, 500) and a release at (112, 515) opens
                            // the user center; the icon still slides to its edge first.
                            if (Math.abs(downRawX - event.getRawX()) < 20 && Math.abs(downRawY - (event.getRawY() - getStatusBarHeight())) < 20) {
                                // Because onTouch consumes every event, the normal click detection
                                // never runs; the click listener fires only through this call.
                                touchLayout.performClick();
                            } else {
                                // Pending messages are removed so repeated drags do not stack. The
                                // tip animation starts at 200 ms, after the 200 ms slide.
                                // RESET_ANIMATION at 700 ms starts the one-second countdown, so
                                // the icon tucks about 1.7 s after release.
                                handler.removeMessages(PLAY_TIP);
                                handler.removeMessages(RESET_ANIMATION);
                                handler.sendEmptyMessageDelayed(PLAY_TIP,200);
                                handler.sendEmptyMessageDelayed(RESET_ANIMATION,700);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	LogUtil.getInstance("-----FloatManager-----").d("onClick");
                // Counts taps on the icon in a shared static field.
                SDKAppService.click_floatball++;
                handler.sendEmptyMessage(OPEN_USER_CENTER);
                // The touch area stays GONE until show() makes it VISIBLE again.
                touchLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 拖入底部区域后：浮标复位到左侧中间，隐藏浮标与火箭，并显示提示
     */
    private void enterRocketMode() {
        // Moves the window back to its starting spot (left edge, half screen height), so the next
        // show() places it there.
        rawX = 0;
        touchOffsetX = 0;
        rawY = DensityUtil.getScreenHeight(activity) / 2;
        touchOffsetY = 0;
        updateViewPosition();

        hide();
        hideRocket();
        
        YXFSDKManager.getInstance(activity).showTip();
    }

    /**
     * 判断是否在中间火箭区域
     */
    private boolean isInRocketArea() {
    	// Any zero coordinate, including a window sitting on the left edge, counts as outside the
    	// zone, as do missing zone params.
    	if (rocketLayoutParams == null || (layoutParams.x == 0) || (rocketLayoutParams.x == 0) || (layoutParams.y == 0) || (rocketLayoutParams.y == 0)) {
    		return false;
    	}
        // The icon's top-left must lie within the zone's width and between 90 px above the zone's
        // top and its bottom. Example: screen height 1920 and tipHeight 270 give a zone y of 1650;
        // an icon at y 1600 qualifies because 1600 ≥ 1560.
        if (layoutParams.x >= rocketLayoutParams.x && (layoutParams.x < (rocketLayoutParams.x + RocketLauncher.tipWidth)) && (layoutParams.y >= rocketLayoutParams.y-90) && (layoutParams.y < (rocketLayoutParams.y + RocketLauncher.tipHeight))) {
            return true;
        }
        return false;
    }

    /**
     * On release touching is already false, so this call removes the drop zone.
     */
    private void updateRocketVisibility() {
        if (touching) {
            showRocket();
        } else {
            hideRocket();
        }
    }

    /**
     * The view is removed only if it is still attached. The field is then nulled so showRocket
     * builds a fresh launcher.
     */
    private void hideRocket() {
        if (rocketLauncher != null && rocketLauncher.getParent() != null) {
            windowManager.removeView(rocketLauncher);
            rocketLauncher = null;
        }
    }

    /**
     * Adds the zone only when none exists, so the stream of move events does not attach
     * duplicates.
     */
    private void showRocket() {
        windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        if (rocketLauncher == null) {
            // The launcher must be constructed before initRocketLayoutParams, because its
            // constructor sets the static tipWidth/tipHeight that the params are built from.
            rocketLauncher = new RocketLauncher(this.activity);
            if (rocketLayoutParams == null) {
                initRocketLayoutParams();
            } else if (DensityUtil.getScreenWidth(this.activity) != rocketLayoutParams.width){
                initRocketLayoutParams();
            }
            windowManager.addView(rocketLauncher, rocketLayoutParams);
        }
    }

    private void initRocketLayoutParams() {
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        rocketLayoutParams = new WindowManager.LayoutParams();
        // Centers the zone horizontally by half its tip width and places its top tipHeight above
        // the bottom of the display.
        rocketLayoutParams.x = screenWidth / 2 - RocketLauncher.tipWidth / 2;
        rocketLayoutParams.y = screenHeight - RocketLauncher.tipHeight;
        rocketLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        rocketLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        rocketLayoutParams.format = PixelFormat.RGBA_8888;
        rocketLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        rocketLayoutParams.width = DensityUtil.getScreenWidth(activity);
        rocketLayoutParams.height = RocketLauncher.tipHeight;
    }

    /**
     * Converts the finger position to a window position, applies it, and refreshes the zone's
     * overlap state on each move.
     */
    private void updateViewPosition() {
        LogUtil.getInstance("-----FloatManager-----").d("updateViewPosition");
    	layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(floatLayout, layoutParams);

        updateRocketHover();
    }

    private void updateRocketHover() {
        if (rocketLauncher != null) {
            rocketLauncher.setOverlapping(isInRocketArea());
        }
    }

    /**
     * Re-adds the window if it was removed, or just re-applies the current params. It then
     * restores the touch area hidden by a click and restarts the tuck countdown.
     */
    public void show() {
        LogUtil.getInstance("-----FloatManager-----").d("显示浮标");
        LogUtil.getInstance("-----FloatManager-----").d("mView = "+floatLayout);
        if (floatLayout != null) {
            if (floatLayout.getParent() == null) {
                LogUtil.getInstance("-----FloatManager-----").d("mWindowManager = "+windowManager);
                windowManager.addView(floatLayout, layoutParams);
            } else {
                windowManager.updateViewLayout(floatLayout, layoutParams);
            }
            touchLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(RESET_ANIMATION);
        }
    }

    /**
     * Animations and the countdown are cleared before removal, and the null checks make repeated
     * calls harmless.
     */
    public void hide() {
        LogUtil.getInstance("-----FloatManager-----").d("移出浮标");
        if (floatLayout != null && floatLayout.getParent() != null && windowManager != null) {
            handler.sendEmptyMessage(CLEAR_ANIMATION);
            windowManager.removeView(floatLayout);
        }
    }

    public void refreshRedDot() {
        LogUtil.getInstance("-----FloatManager-----").d("是否显示红点");
        LogUtil.getInstance("-----FloatManager-----").d("mView = "+floatLayout);
        if (floatLayout != null && redDotLayout != null && redCountText != null) {
            if (SDKAppService.redNoticesCount <= 0) {
                redDotLayout.setVisibility(View.INVISIBLE);
            } else {
                redDotLayout.setVisibility(View.VISIBLE);
                redCountText.setText(SDKAppService.redNoticesCount + "");
            }
        }
    }

    /**
     * True from ACTION_DOWN to ACTION_UP; updateRocketVisibility uses it to decide whether the
     * drop zone is shown.
     */
    private boolean touching;
    private float getStatusBarHeight() {
         Rect frame = new Rect();
         floatLayout.getWindowVisibleDisplayFrame(frame);
	     return frame.top;
    }

    /**
     * Opens the popup 45 dp to the right of the icon's current x, at the same y. It is neither
     * focusable nor closed by outside touches; it closes through a tap on its content, the 10 s
     * timeout or a touch on the icon.
     */
    private void showOrderPopup(){
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getResId(activity, "layout", "yxf_float_tip_order"), null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getResId(activity, "id", "rl_order_pop"));
        orderPopup = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        orderPopup.setContentView(view);
        orderPopup.setOutsideTouchable(false);
        orderPopup.setFocusable(false);
        orderPopup.setBackgroundDrawable(new BitmapDrawable());

        orderPopup.showAtLocation(view, Gravity.NO_GRAVITY, layoutParams.x + DensityUtil.dip2px(activity, 45), layoutParams.y);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOrderPopup();
            }
        });
    }

    /**
     * orderSave(activity, false) runs on every call, even when no popup exists, and is reached
     * from the timeout, the popup click and icon touches.
     */
    private void dismissOrderPopup(){
        if (orderPopup != null) {
            orderPopup.dismiss();
        }
        YXFSDKManager.getInstance(activity).orderSave(activity,false);
    }

    /**
     * Message codes handled by the handler below.
     */
    private static final int PLAY_TIP = 4;
    private static final int OPEN_USER_CENTER = 0;
    private static final int TUCK_ICON = 1;
    private static final int CLEAR_ANIMATION = 2;
    private static final int RESET_ANIMATION = 3;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the manager, and all
     * window and animation work runs through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_USER_CENTER:
                	LogUtil.getInstance("-----FloatManager-----").d("-----点击浮标,进入用户中心-----");
                    // The icon is removed before the activity starts, and FLAG_ACTIVITY_NEW_TASK
                    // is added to the launch intent.
                    hide();
                    Intent intent = new Intent(activity, FloatWebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", "https://sdk4.portal.example/oauth");
                    intent.putExtra("isCenter", "false");
                    activity.startActivity(intent);
                    break;
                case TUCK_ICON:
                	LogUtil.getInstance("-----FloatManager-----").d("Handler-----TUCK_ICON");

                    // Tucking is skipped when the window is detached, such as after hide() while
                    // the countdown was still running.
                    if (floatLayout.getParent() != null) {
                        iconAnimSet = new AnimationSet(true);
                        redDotAnimSet = new AnimationSet(true);

                        // The icon fades to 0.6. The red dot's alpha goes from 1 to 1, so it stays
                        // fully opaque.
                        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.6f );
                        AlphaAnimation alphaDotAnim = new AlphaAnimation(1.0f, 1.0f );
                        // Left half (x at most half the screen width): rotate 90° and shift 21 dp
                        // left, half of the 42 dp icon, so half of it sits past the edge. The red
                        // dot shares the same shift.
                        if((rawX-touchOffsetX) <= DensityUtil.getScreenWidth(activity)/2){
                            RotateAnimation rotAnim = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f );
                            // 创建偏移动画
                            TranslateAnimation transAnim = new TranslateAnimation(DensityUtil.dip2px(activity,0), DensityUtil.dip2px(activity,-21), DensityUtil.dip2px(activity,0), DensityUtil.dip2px(activity,0));

                            // 添加到动画集进行管理
                            iconAnimSet.addAnimation(rotAnim);
                            iconAnimSet.addAnimation(alphaAnim);
                            iconAnimSet.addAnimation(transAnim);
                            // fillAfter keeps the tucked pose after the 500 ms run until
                            // CLEAR_ANIMATION clears it.
                            iconAnimSet.setDuration(500);
                            iconAnimSet.setFillAfter(true);

                            redDotAnimSet.addAnimation(alphaDotAnim);
                            redDotAnimSet.addAnimation(transAnim);
                            redDotAnimSet.setDuration(500);
                            redDotAnimSet.setFillAfter(true);
                        }else if ((rawX-touchOffsetX) > DensityUtil.getScreenWidth(activity)/2) {
                            RotateAnimation rotAnim = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f );
                            // 创建偏移动画
                            TranslateAnimation transAnim = new TranslateAnimation(DensityUtil.dip2px(activity,0), DensityUtil.dip2px(activity,21), DensityUtil.dip2px(activity,0), DensityUtil.dip2px(activity,0));

                            TranslateAnimation transDotAnim = new TranslateAnimation(DensityUtil.dip2px(activity,0), DensityUtil.dip2px(activity,-3), DensityUtil.dip2px(activity,0), DensityUtil.dip2px(activity,0));
                            // 添加到动画集进行管理
                            iconAnimSet.addAnimation(rotAnim);
                            iconAnimSet.addAnimation(alphaAnim);
                            iconAnimSet.addAnimation(transAnim);
                            iconAnimSet.setDuration(500);
                            iconAnimSet.setFillAfter(true);

                            redDotAnimSet.addAnimation(alphaDotAnim);
                            redDotAnimSet.addAnimation(transDotAnim);
                            redDotAnimSet.setDuration(500);
                            redDotAnimSet.setFillAfter(true);
                        }

                        floatIcon.startAnimation(iconAnimSet);
                        // The red dot is animated only when there are notices to show.
                        if (SDKAppService.redNoticesCount > 0) {
                            redDotLayout.startAnimation(redDotAnimSet);
                        }
                    }
                    break;
                case CLEAR_ANIMATION:
                	LogUtil.getInstance("-----FloatManager-----").d("Handler-----CLEAR_ANIMATION");
                	LogUtil.getInstance("-----FloatManager-----").d("isStart = "+timer.running);
                    // timer.running is set only by the timer's own callbacks; cancel() does not
                    // reset it.
                    if (timer.running) {
                        timer.cancel();
                    }

                    touchLayout.clearAnimation();
                    floatIcon.clearAnimation();
                    if (SDKAppService.redNoticesCount > 0) {
                        redDotLayout.clearAnimation();
                    }

                    break;
                case RESET_ANIMATION:

                    LogUtil.getInstance("-----FloatManager-----").d("Handler-----RESET_ANIMATION");
                    LogUtil.getInstance("-----FloatManager-----").d("isStart = "+timer.running);
                    // The countdown always restarts from a full second, even if one was already
                    // running.
                    if (!timer.running) {
                        timer.start();
                    } else {
                        timer.cancel();
                        timer.start();
                    }
                    break;
                case PLAY_TIP:
                    playTipAnimation();
                    break;
            }
        }

    };

    /**
     * 定时器时长：1秒，结束后 handler.sendEmptyMessage(TUCK_ICON)
     */
    private class TimeCount extends CountDownTimer {
    	/**
    	 * Set to true in onTick and back to false in onFinish.
    	 */
    	boolean running = false; 
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture毫秒数，countDownInterval倒计时的间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Posted through the handler, so the tuck runs as a queued UI message.
            handler.sendEmptyMessage(TUCK_ICON);
            running = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            LogUtil.getInstance("-----FloatManager-----").d("TimeCount-------倒计时："+millisUntilFinished / 1000+"秒");
            running = true;
        }
    }

    /**
     * The side is chosen by the same midpoint test as TUCK_ICON. slideToEdge has already set rawX
     * to 0 or the screen width, so the chosen side is the edge the icon is sliding to.
     */
    private void playTipAnimation() {
        if(floatLayout.getParent() != null) {
            Animation animation = null;
            if((rawX-touchOffsetX) <= DensityUtil.getScreenWidth(activity)/2){
                animation = AnimationUtils.loadAnimation(activity, ResourceUtil.getResId(activity, "anim", "yxf_float_anim_left"));
            }else if ((rawX-touchOffsetX) > DensityUtil.getScreenWidth(activity)/2) {
                animation = AnimationUtils.loadAnimation(activity, ResourceUtil.getResId(activity, "anim", "yxf_float_anim_right"));
            }
            if (animation != null) {
                touchLayout.startAnimation(animation);
            }
        }
    }

    private ValueAnimator slideAnimator;
    /**
     * Snaps x to the nearer side: with a width of 1080, an icon at x 600 > 540 goes to x 1080, and
     * one at x 300 goes to x 0. A slide still in progress is cancelled first so two animators
     * never fight over layoutParams.x.
     */
    private void slideToEdge(int duration) {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        if ((rawX-touchOffsetX) <= DensityUtil.getScreenWidth(activity)/2) {
            rawX = 0;
            touchOffsetX = 0;
            slideAnimator = ValueAnimator.ofInt(layoutParams.x, (int) (rawX-touchOffsetX));
        } else {
            rawX = DensityUtil.getScreenWidth(activity);
            touchOffsetX = 0;
            slideAnimator = ValueAnimator.ofInt(layoutParams.x, (int) (rawX-touchOffsetX));
        }
        // The new y is only stored here; the animator's first frame pushes it to the window
        // together with x.
        layoutParams.y = (int) (rawY-touchOffsetY);
        slideAnimator.setDuration(duration);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (Integer) animation.getAnimatedValue();
                // The try/catch keeps a frame arriving after the view was removed, which makes
                // updateViewLayout throw, from crashing.
                try {
                    windowManager.updateViewLayout(floatLayout, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        slideAnimator.start();
        // Runs as the slide starts, so the overlap test sees the pre-slide x.
        updateRocketHover();
    }
}
