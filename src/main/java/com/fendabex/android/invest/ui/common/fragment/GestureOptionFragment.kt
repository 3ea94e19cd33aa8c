/*
 * Builds the gesture-password settings screen. A switch mirrors the stored enabled flag in
 * UserPrefs and writes it back, and a reset row opens GesturePasswordActivity. The switch is given
 * its stored state before its listener is attached, so loading the screen writes nothing. The
 * listener is a stateless singleton shared by every instance of the fragment, and each toggle
 * saves at once.
 */
package com.fendabex.android.invest.ui.common.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Switch
import com.fendabex.android.invest.R
import com.fendabex.android.invest.ui.common.activity.GesturePasswordActivity
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment
import com.fendabex.android.invest.util.UserPrefs

class GestureOptionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gesture_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val enable = UserPrefs.isGestureEnable()

        val switch = view.findViewById<Switch>(R.id.open_gesture)!!
        // The listener is not yet attached, so setting the switch from the stored value does not
        // call setGestureEnable.
        switch.isChecked = enable

        // This is the same Switch as switch above, looked up again to attach the listener.
        view.findViewById<Switch>(R.id.open_gesture)!!
                .setOnCheckedChangeListener(GestureSwitchListener)

        view.findViewById<FrameLayout>(R.id.gesture_reset)!!
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(baseActivity, GesturePasswordActivity::class.java)
                        // Adds a boolean extra of true, keyed by the
                        // GesturePasswordActivity.layoutId constant, and then opens the activity
                        // with BaseActivity's side-slide transition.
                        intent.putExtra(GesturePasswordActivity.layoutId, true)
                        baseActivity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent)
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A single object with no state, so every fragment shares it; each change goes straight to
     * UserPrefs with no confirmation step.
     */
    private object GestureSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            UserPrefs.setGestureEnable(isChecked)
        }
    }

    companion object Factory {
        fun newInstance(): GestureOptionFragment {
            return GestureOptionFragment()
        }
    }
}
