/*
 * Shows toasts through two shared Toast instances. One is a plain text toast reused by every
 * showShort/showLong call; the other is a custom toast whose icon-and-text view is rebuilt for
 * each tip. Reuse means a new message updates the existing toast instead of creating another one.
 * Plain toasts are skipped while the app is in the background. The static Handler is created when
 * the class loads, so the class must first be used on a thread with a Looper, normally the main
 * thread.
 */
package com.fendabex.android.invest.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;

public class ToastUtils {
    private static Toast simpleToast;
    private static Toast customToast;
    private static Handler handler = new Handler();
    /**
     * Runs on the handler's thread and cancels whichever custom toast is current. It is only
     * posted after customToast has been assigned.
     */
    private static final Runnable cancelCustomToast = () -> customToast.cancel();

    public static void showLong(String content) {
        ToastUtils.showToast(content, Toast.LENGTH_LONG);
    }

    public static void showShort(String content) {
        ToastUtils.showToast(content, Toast.LENGTH_SHORT);
    }

    /**
     * The first call fixes the instance: only LENGTH_SHORT or LENGTH_LONG create it, and any other
     * duration shows nothing. Later calls reuse that instance and overwrite its duration and text.
     */
    private static void showToast(String content, int duration) {
        //判断app前后台
        if (!MiApplication.getInstance().isForeground()) {
            return;
        }
        if (simpleToast == null) {
            switch (duration) {
                case Toast.LENGTH_SHORT:
                    simpleToast = Toast.makeText(MiApplication.getInstance(), content, Toast.LENGTH_SHORT);
                    break;
                case Toast.LENGTH_LONG:
                    simpleToast = Toast.makeText(MiApplication.getInstance(), content, Toast.LENGTH_LONG);
                    break;
                default:
                    return;
            }
        } else {
            simpleToast.setDuration(duration);
            simpleToast.setText(content);
        }
        simpleToast.show();

    }

    /**
     * Cancels only the plain toast; custom tips are not affected here.
     */
    public static void cancelToast() {
        if (simpleToast != null) {
            simpleToast.cancel();
        }
    }

    /**
     * Both tips use the long duration, a light grey background and the createTip defaults.
     */
    public static void showSuccessTip(Context context, String text) {
        createTip(context, R.mipmap.ic_tip_success, text, Toast.LENGTH_LONG, "#F5F5F5").show();
    }

    public static void showErrorTip(Context context, String text) {
        createTip(context, R.mipmap.ic_tip_error, text, Toast.LENGTH_LONG, "#F5F5F5").show();
    }

    /**
     * Uses 16sp text and a 10px corner radius.
     */
    public static Toast createTip(Context context, @DrawableRes int imageId, String text, int duration, String color) {
        return createCustomTip(context, imageId, text, duration, color, 16, 10);
    }

    public static Toast createCustomTip(Context context,
                                        @DrawableRes int imageId,
                                        String text,
                                        int duration,
                                        String color,
                                        int textSizeSp,
                                        int radius) {
        // Removes any pending delayed cancel first, so an earlier tip's timer cannot close this
        // one. A new delayed cancel is posted only when the toast is first created.
        handler.removeCallbacks(cancelCustomToast);
        if (customToast == null) {
            // Created once, with the first caller's context and duration. Later calls keep both
            // and only replace the view.
            customToast = Toast.makeText(context, null, duration);
            customToast.setGravity(Gravity.CENTER, 0, 0);
            handler.postDelayed(cancelCustomToast, duration);
        }

        TextView textView = new TextView(context);
        // 10dp of padding converted to pixels, used for the image as well.
        int textViewPadding = DensityUtils.dp2px(10.0F);
        textView.setPadding(textViewPadding, textViewPadding, textViewPadding, textViewPadding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

        ImageView imageView = new ImageView(context);
        imageView.setPadding(textViewPadding, textViewPadding, textViewPadding, textViewPadding);
        imageView.setImageResource(imageId);

        LinearLayout linearLayout = new LinearLayout(context);
        GradientDrawable shape = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException for strings that are not '#RRGGBB' or
        // '#AARRGGBB', such as 'F5F5F5' without the '#'.
        shape.setColor(Color.parseColor(color));
        shape.setCornerRadius(radius);
        shape.setStroke(2, Color.parseColor(color));
        // Alpha 180 out of 255 makes the rounded background about 70% opaque.
        shape.setAlpha(180);
        // Black is the fallback. On API 16 and up, the rounded shape replaces it, because
        // setBackground is not available below that level.
        linearLayout.setBackgroundColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= 16) {
            linearLayout.setBackground(shape);
        }
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        // The image is added first, so in the vertical layout the icon sits above the text.
        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        customToast.setView(linearLayout);
        return customToast;
    }
}
