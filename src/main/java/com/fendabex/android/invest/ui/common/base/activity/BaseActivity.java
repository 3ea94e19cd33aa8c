/*
 * Base activity that sets up each screen's layout, a toolbar drawn under a transparent status bar,
 * optional keyboard hiding on outside touches, and open/close animations. onCreate inflates the
 * subclass layout from getLayoutId and then routes the toolbar through setSupportActionBar, which
 * pads it by the status bar height. Toolbar helpers look up child views by id inside that toolbar
 * and show them only when they exist. The transitionType field is shared by finish and
 * onBackPressed, and showBackNavigation switches it to a side slide. onCreate also subscribes to
 * CodeMessage events so that a push registration id can be sent to the server.
 */
package com.fendabex.android.invest.ui.common.base.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.event.CodeMessage;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.ui.common.dialog.ShareDialog;

/**
 * - Activity抽象基类
 *
 */
public abstract class BaseActivity extends UnderlyingBaseActivity {
    /**
     * 定义Activity切换动画
     */
    public enum TransitionType {
        /**
         * 淡入淡出
         */
        FADE,
        /**
         * 侧边滑动
         */
        SLIDE_SIDE,
        /**
         * 由下到上
         */
        PUSH_BOTTOM

    }

    /**
     * 输入法管理服务
     */
    private InputMethodManager inputMethodManager;
    /**
     * 根视图
     */
    private View rootView;
    /**
     * Toolbar:{@link Toolbar}
     */
    private Toolbar toolbar;
    /**
     * 触摸输入框外部时隐藏输入法
     */
    private boolean touchHideKeyboard = false;
    /**
     * 记录视图在窗口中的位置
     */
    private int[] location = new int[]{0, 0};
    /**
     * Animation used by finish and onBackPressed; it starts as PUSH_BOTTOM and becomes SLIDE_SIDE
     * once showBackNavigation has run with a toolbar present.
     */
    private TransitionType transitionType = TransitionType.PUSH_BOTTOM;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here: rootView is taken before setContentView so that
        // setFocusableOnTouch and setRootBackgroundColor act on the content frame, and the toolbar
        // lookup must come after the layout is inflated. If the layout has no R.id.tool_bar,
        // toolbar stays null and every toolbar helper becomes a no-op.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        setContentView(getLayoutId()); //初始化布局
        toolbar = (Toolbar) findViewById(R.id.tool_bar); //初始化toolbar
        setSupportActionBar(toolbar);
        setTitle(null);
        // Subscribes once per activity instance, so each live BaseActivity reacts to every
        // CodeMessage posted.
        listenPushRegister();
    }

    /**
     * Resets the configuration to defaults on every call (for example a font scale of 1.0), so
     * text sizes ignore the user's system font setting; this runs each time any code asks for
     * resources.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 设置Toolbar
     *
     * @param toolbar {@link Toolbar}
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        // Keeps the field in step when a subclass swaps in another toolbar, so getToolbar,
        // getToolbarHeight and the button helpers use the new one.
        if (this.toolbar != toolbar) {
            this.toolbar = toolbar;
        }
        super.setSupportActionBar(toolbar);
        // From KitKat on the window draws behind the status bar, so the toolbar is made taller by
        // the status bar height and padded on top by the same amount. For example, with a 168 px
        // minimum height and a 72 px status bar, the toolbar becomes 240 px tall and its content
        // starts 72 px down.
        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //toolbar设置状态栏透明
            applyStatusBarStyle();
            toolbar.getLayoutParams().height = getToolbarHeight();
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only active after setFocusableOnTouch(true); the event is always passed on to super
        // afterward, so the touched view still gets it.
        if (touchHideKeyboard) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) { //检测到按下动作
                View view = getCurrentFocus();
                if (view != null && view instanceof EditText && !isTouchInside(view, ev)) { //在有焦点的EditText外部触摸
                    // Moving focus to the root view takes it off the EditText; this only works
                    // because setFocusableOnTouch made the root focusable in touch mode.
                    rootView.requestFocus();
                    hideKeyboard(); //隐藏输入法
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * {@hide}
     * 判断触摸的本次事件是否在对应的view内部
     *
     * @param v     {@link View}
     * @param event {@link MotionEvent}
     * @return
     */
    protected boolean isTouchInside(View v, MotionEvent event) {
        // Reuses the shared location array on every touch. The bounds are strict, so a touch
        // exactly on an edge counts as outside. Example: a view at (40, 300) that is 200×50
        // contains x in 40<x<240 and y in 300<y<350.
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        return event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom;//表示在EditView内触摸
    }

    /**
     * 设置触摸输入框外部时是否隐藏输入法
     *
     * @param hide 是否隐藏
     */
    public void setFocusableOnTouch(boolean hide) {
        // Must be called after onCreate, because rootView is null before then.
        touchHideKeyboard = hide;
        rootView.setFocusableInTouchMode(hide);
    }

    /**
     * 简化获取颜色方法
     *
     * @param colorId
     * @return
     */
    public static int getResColor(@ColorRes int colorId) {
        // Uses the application context, so the color resolves without an activity and can be
        // called statically.
        return ContextCompat.getColor(MiApplication.getContext(), colorId);
    }

    /**
     * 切换输入法键盘
     */
    public void toggleKeyboard() {
        if (inputMethodManager != null) {
            // HIDE_NOT_ALWAYS means a keyboard opened explicitly by the user is not closed by this
            // toggle.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (inputMethodManager != null) {
            // Uses the decor view's token, so the keyboard hides whichever view in this window has
            // focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 获取根视图
     *
     * @return
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 获取toolbar高度
     *
     * @return
     */
    public int getToolbarHeight() {
        int height = 0;
        // On KitKat and later this matches the height set in setSupportActionBar; returns 0 when
        // there is no toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (toolbar != null) {
                height = ViewCompat.getMinimumHeight(toolbar) + getStatusBarHeight();
            }
        } else {
            if (toolbar != null) {
                height = ViewCompat.getMinimumHeight(toolbar);
            }
        }

        return height;
    }

    /**
     * {@hide}
     * 获取状态栏高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension; returns 0 if the platform does not
        // define it.
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * 获取toolbar
     *
     * @return
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void setCenterTitle(String title) {
        if (toolbar == null) {
            Logger.d("BaseActivity", "Toolbar is null");
        } else {
            // A blank title leaves the center title's current text and visibility unchanged.
            if (StringUtils.isNotBlank(title)) {
                TextView centerTitle = (TextView) toolbar.findViewById(R.id.center_title);
                if (centerTitle != null) {
                    centerTitle.setVisibility(View.VISIBLE);
                    centerTitle.setText(title);
                }
            }
        }
    }

    protected void setSearchMargins(int leftDp, int rightDp) {
        if (toolbar == null) {
            return;
        }
        View search = toolbar.findViewById(R.id.search_layout);
        if (search == null) {
            return;
        }
        search.setVisibility(View.VISIBLE);
        // A negative leftDp only reveals the search view and keeps its margins; otherwise both dp
        // values are converted to pixels. The parent must provide FrameLayout params or the cast
        // throws.
        if (leftDp < 0) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) search.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.leftMargin = DensityUtils.dp2px(leftDp);
        layoutParams.rightMargin = DensityUtils.dp2px(rightDp);
        search.setLayoutParams(layoutParams);
    }

    /**
     * 显示返回导航
     */
    public void showBackNavigation() {
        if (toolbar == null) {
            Logger.d("BaseActivity", "Toolbar is null");
        } else {
            // Screens with a back arrow close with a side slide instead of the default push from
            // the bottom.
            transitionType = TransitionType.SLIDE_SIDE;
            ImageView navigation = (ImageView) toolbar.findViewById(R.id.navigation_btn);
            if (navigation != null) {
                navigation.setVisibility(View.VISIBLE);
                navigation.setImageResource(R.drawable.ic_arrow_back_gray_66_24dp);
                navigation.setOnClickListener(new View.OnClickListener() {
                    // The click works only when the toolbar alpha rounds to 1 (alpha ≥ 0.5): an
                    // alpha of 0.4 rounds to 0 and is ignored, while 0.6 rounds to 1 and finishes.
                    @Override
                    public void onClick(View v) {
                        float alpha = BaseActivity.this.toolbar.getAlpha();
                        if (Math.round(alpha) == 1) { //透明状态切换的时候禁止点击
                            finish();
                        }
                    }
                });
            } else {
                Logger.d("BaseActivity", "Can not find the navigation ImageView");
            }
        }

    }

    /**
     * 设置toolbar左侧按钮
     *
     * @param text     左侧文本化按钮
     * @param listener 点击事件监听
     */
    protected void setLeftButton(String text, View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        TextView btn = (TextView) toolbar.findViewById(R.id.tool_bar_left_btn);
        bindTextButton(btn, text, listener);
    }

    /**
     * 设置toolbar左侧图片按钮
     *
     * @param resId    图片Id
     * @param listener 点击事件监听
     */
    protected void setLeftImageButton(@DrawableRes Integer resId, View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        ImageView btn = (ImageView) toolbar.findViewById(R.id.tool_bar_left_image_btn);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setImageResource(resId);
            if (listener != null) {
                btn.setOnClickListener(listener);
            }
        }
    }

    /**
     * 设置toolbar右侧按钮
     *
     * @param text     右侧文本化按钮
     * @param listener 点击事件监听
     */
    protected void setRightButton(String text, View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        TextView btn = (TextView) toolbar.findViewById(R.id.tool_bar_right_btn);
        bindTextButton(btn, text, listener);
    }

    protected void setRightImageButton(@DrawableRes Integer resId, View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        ImageView btn = (ImageView) toolbar.findViewById(R.id.tool_bar_right_image_btn);
        bindImageButton(btn, resId, listener);
    }

    /**
     * Returns null when there is no toolbar or the layout lacks this id; the cast assumes the view
     * is an AppCompatImageView.
     */
    protected AppCompatImageView getRightImageButton() {
        if (toolbar != null) {
            return (AppCompatImageView) toolbar.findViewById(R.id.tool_bar_right_image_btn);
        }
        return null;
    }

    /**
     * A missing view is ignored. A blank text keeps the text from the layout, and a null listener
     * keeps any earlier listener, so the method can just reveal a preset button.
     */
    private void bindTextButton(TextView button, String text, View.OnClickListener listener) {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(text)) {
                button.setText(text);
            }
            if (listener != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    private void bindImageButton(ImageView button, @DrawableRes Integer resId, View.OnClickListener listener) {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setImageResource(resId);
            if (listener != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    /**
     * 设置Root View的背景色
     *
     * @param color
     */
    protected void setRootBackgroundColor(@ColorInt int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    /**
     * 应用状态栏风格
     */
    public void applyStatusBarStyle() {
        // Android M and later uses dark status bar icons on a transparent bar; Lollipop uses a
        // transparent bar with default icons; KitKat can only set a translucent flag; Jelly Bean
        // only asks for the layout to extend under the bar. In each case the content lies under
        // the status bar, which is why the toolbar is padded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0x0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0x0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 获取底部导航栏高度
     *
     * @param context
     * @return
     */
    @TargetApi(17)
    public static int getNavigationBarHeight(Activity context) {
        // Subtracts the usable display height from the real height (getRealMetrics, API 17). For
        // example, a real height of 1920 with 1794 usable gives 126; it returns 0 when there is no
        // on-screen bar.
        int result = 0;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int realHeight = dm.heightPixels;
        if (realHeight > height) {
            result = realHeight - height;
        }
        return result;
    }

    public void startActivityWithTransition(BaseActivity.TransitionType type, Intent intent) {
        // overridePendingTransition must follow startActivity or finish to affect that change; the
        // type default case leaves the system animation.
        super.startActivity(intent);
        switch (type) {
            case FADE:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case SLIDE_SIDE:
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case PUSH_BOTTOM:
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Routes every finish, including the one from the back arrow, through the current
        // transitionType; super.finish inside finishWithTransition avoids recursion.
        finishWithTransition(transitionType);
    }

    public void finishWithTransition(TransitionType type) {
        super.finish();
        switch (type) {
            case FADE:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case SLIDE_SIDE:
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case PUSH_BOTTOM:
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithTransition(transitionType);
    }

    /**
     * 设置界面切换动画
     *
     * @param type
     */
    protected void setTransitionType(TransitionType type) {
        transitionType = type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share dialog fragment, found by its class-name tag, so its share
        // callback receives them; other fragments are not notified here.
        Fragment shareFragment = getSupportFragmentManager().findFragmentByTag(ShareDialog.class.getName());
        if (shareFragment != null && shareFragment.isAdded()) {
            shareFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 监听推送注册请求并提交注册ID
     */
    private void listenPushRegister(){
        registerRxBus(CodeMessage.class, new Consumer<CodeMessage>() {
            // Code 100 carries the new id in its message; any other code resends the id stored in
            // UserPrefs. A blank id sends nothing.
            @Override
            public void accept(CodeMessage codeMessage) throws Exception {
                String id;
                if(codeMessage.getCode() == 100){
                    id = codeMessage.getMessage();
                }else {
                    id = UserPrefs.getPushRegisterId();
                }

                Logger.d("=====","收到了来自"+codeMessage.getCode()+"的注册请求,id:"+id);
                if(StringUtils.isNotBlank(id)){
                    submitRegister(id,codeMessage.getCode());
                }
            }
        });

    }

    /**
     * The request runs on a new thread and there is no observeOn, so these callbacks run off the
     * main thread. Only code 100 saves the id, and only after the server accepts it, so a failed
     * request leaves the stored id unchanged.
     */
    private void submitRegister(final String id, final int type){
        (CustomerApis.getCustomerService().bindJpushRegistrationId(id)).subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseModel model) {
                        Logger.d("======注册成功====","success");
                        if(type == 100){
                            UserPrefs.setPushRegisterId(id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("====注册异常====",e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Subclasses supply the layout inflated in onCreate; it should contain R.id.tool_bar for the
     * toolbar features to work.
     */
    @LayoutRes
    protected abstract int getLayoutId();

}
