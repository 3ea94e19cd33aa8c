/*
 * Runs a gesture-lock screen with three modes picked from boolean intent extras: setting a new
 * pattern, changing it after checking the stored one, and unlocking. A PatternView placed in the
 * container reports each finished stroke as a digit string. onPatternDrawn compares that string
 * with the stored pattern while verifying, or with the first of two drawings while setting. The
 * state lives in verifying and firstPattern; startSetting resets both, which is how change mode
 * moves from checking to setting after a match.
 */
package com.fendabex.android.invest.ui.common.activity

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fendabex.android.invest.R
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity
import com.fendabex.android.invest.ui.common.util.IntentHelper
import com.fendabex.android.invest.ui.main.activity.MainActivity
import com.fendabex.android.invest.util.ToastUtils
import com.fendabex.android.invest.util.UserPrefs

/**
 * 手势密码：设置（两次绘制一致后保存并开启）、修改（先验证原密码再设置）和解锁验证。
 * 打开方式由布尔参数决定：intoType 为设置，layoutId 为修改，其余为验证；
 * 带 APP_LAUNCH_KEY 时是从启动页进入，验证通过后打开首页，否则验证通过后回到原来的界面。
 */
class GesturePasswordActivity : BaseActivity() {

    companion object {
        /**
         * These three companion values are intent extra keys, each read with getBooleanExtra
         * defaulting to false.
         */
        val APP_LAUNCH_KEY = "gesture_app_launch"
        val intoType = "gesture_into_set"
        val layoutId = "gesture_reset"

        /**
         * 设置时至少连接的点数
         */
        private const val MIN_POINTS = 4
    }

    private lateinit var hintText: TextView
    private lateinit var forgetButton: TextView

    /**
     * 当前一步是否在验证已存的手势密码
     */
    private var verifying = false

    /**
     * 设置时第一次绘制的手势，等待第二次确认
     */
    private var firstPattern: String? = null

    override fun getLayoutId(): Int = R.layout.activity_gesture_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hintText = findViewById<View>(R.id.gesture_hint) as TextView
        forgetButton = findViewById<View>(R.id.gesture_forget) as TextView
        (findViewById<View>(R.id.gesture_container) as FrameLayout).addView(PatternView(this) { onPatternDrawn(it) })
        forgetButton.setOnClickListener {
            // 忘记手势密码时清除它并退出登录，重新登录后可再设置
            UserPrefs.setGesturePassword("")
            UserPrefs.setGestureEnable(false)
            IntentHelper.logoutAndRedirect(this)
        }

        // With both extras false the screen verifies; when intoType is true it starts in setting
        // mode whatever layoutId holds.
        val setting = intent.getBooleanExtra(Companion.intoType, false)
        if (setting || intent.getBooleanExtra(Companion.layoutId, false)) {
            // Setting and changing get a back arrow and the set title; plain unlocking does not.
            showBackNavigation()
            setCenterTitle(getString(R.string.gesture_set))
        }
        if (setting) {
            startSetting()
        } else {
            // Unlock and change modes both begin by checking the stored pattern, so the forget
            // button is shown only here.
            verifying = true
            hintText.setText(R.string.gesture_draw_old)
            forgetButton.visibility = View.VISIBLE
        }
    }

    private fun startSetting() {
        verifying = false
        // Drops any pending first drawing, so a fresh setting round always needs two drawings.
        firstPattern = null
        hintText.setText(R.string.gesture_draw_new)
        forgetButton.visibility = View.GONE
    }

    private fun onPatternDrawn(pattern: String) {
        if (verifying) {
            // A wrong pattern only updates the hint; verifying stays true, so the user can draw
            // again.
            if (pattern != UserPrefs.getGesturePassword()) {
                hintText.setText(R.string.gesture_wrong)
            } else if (intent.getBooleanExtra(Companion.layoutId, false)) {
                startSetting()
            } else {
                // Coming from the launch screen, the home screen is opened before this one
                // finishes; otherwise finishing returns to the screen underneath.
                if (intent.getBooleanExtra(Companion.APP_LAUNCH_KEY, false)) {
                    startActivityWithTransition(BaseActivity.TransitionType.FADE, Intent(this, MainActivity::class.java))
                }
                finishWithTransition(BaseActivity.TransitionType.FADE)
            }
        } else if (pattern.length < MIN_POINTS) {
            hintText.text = getString(R.string.gesture_too_short, MIN_POINTS)
        } else if (firstPattern == null) {
            // The first long-enough drawing is kept until a second one confirms or rejects it.
            firstPattern = pattern
            hintText.setText(R.string.gesture_draw_again)
        } else if (pattern == firstPattern) {
            UserPrefs.setGesturePassword(pattern)
            UserPrefs.setGestureEnable(true)
            ToastUtils.showShort(getString(R.string.gesture_set_done))
            finish()
        } else {
            // A mismatch restarts from the first drawing, not only the second.
            firstPattern = null
            hintText.setText(R.string.gesture_not_same)
        }
    }

    override fun onBackPressed() {
        // 解锁验证时不能绕过：返回即退出应用
        if (verifying && !intent.getBooleanExtra(Companion.layoutId, false)) {
            IntentHelper.broadcastCloseAll()
        } else {
            // Change mode, and any mode once setting has begun (verifying false), uses normal back
            // handling.
            super.onBackPressed()
        }
    }

    /**
     * 3×3 的手势绘制区。手指划过的点依次记下（编号 0–8），抬起时把这些编号连成字符串交给 onPattern。
     */
    private class PatternView(context: Context, private val onPattern: (String) -> Unit) : View(context) {
        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#E53D30")
            strokeWidth = 8f
        }
        private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#CCCCCC") }
        private val selected = ArrayList<Int>()
        private var touchX = 0f
        private var touchY = 0f

        /**
         * Dots sit at the centres of a 3×3 grid of equal cells; for example dot 5 (column 2, row
         * 1) is at 5/6 of the width and 3/6 of the height.
         */
        private fun centerX(i: Int) = width * (i % 3 * 2 + 1) / 6f

        private fun centerY(i: Int) = height * (i / 3 * 2 + 1) / 6f

        /**
         * On a 700 px view the radius is 50 px, and a touch within 75 px (1.5 × radius) of a
         * centre selects that dot.
         */
        private fun radius() = Math.min(width, height) / 14f

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Uses the width for both sides, so the grid is square and the height spec is ignored.
            val size = MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(size, size)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            touchX = event.x
            touchY = event.y
            when (event.action) {
                // Each new stroke starts from an empty selection.
                MotionEvent.ACTION_DOWN -> selected.clear()
                MotionEvent.ACTION_UP -> {
                    // A stroke that touched no dot reports nothing.
                    if (selected.isNotEmpty()) {
                        onPattern(selected.joinToString(""))
                    }
                    selected.clear()
                }
            }
            // Every event except UP, DOWN included, can select dots, so the dot under the landing
            // finger counts.
            if (event.action != MotionEvent.ACTION_UP) {
                // Each dot joins at most once, in the order first reached; only the current touch
                // point is tested, so a fast move can pass a dot without selecting it.
                for (i in 0..8) {
                    if (i !in selected && Math.hypot((touchX - centerX(i)).toDouble(), (touchY - centerY(i)).toDouble()) < radius() * 1.5) {
                        selected.add(i)
                    }
                }
            }
            invalidate()
            // Returning true keeps the later MOVE and UP events of the stroke coming to this view.
            return true
        }

        override fun onDraw(canvas: Canvas) {
            for (i in 0..8) {
                // Selected dots are filled with the line paint, the others with the grey dot
                // paint.
                canvas.drawCircle(centerX(i), centerY(i), radius(), if (i in selected) linePaint else dotPaint)
            }
            for (k in 1 until selected.size) {
                canvas.drawLine(centerX(selected[k - 1]), centerY(selected[k - 1]), centerX(selected[k]), centerY(selected[k]), linePaint)
            }
            if (selected.isNotEmpty()) {
                // Draws the segment still following the finger; after UP the selection is empty,
                // so it disappears on the next draw.
                canvas.drawLine(centerX(selected.last()), centerY(selected.last()), touchX, touchY, linePaint)
            }
        }
    }
}
