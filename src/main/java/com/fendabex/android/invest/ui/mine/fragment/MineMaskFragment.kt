/*
 * Shows a mask layout that removes itself from the host activity's fragment manager when tapped.
 * It finds itself by its simple class name used as tag, so a tap only removes it when it was added
 * under that tag and is visible.
 */
package com.fendabex.android.invest.ui.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendabex.android.invest.R
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment

class MineMaskFragment : BaseFragment() {

    companion object {
        fun newInstance(): MineMaskFragment {
            return MineMaskFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine_mask_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the mask removes this fragment if it is currently shown
        view.setOnClickListener {
            val maskFragment = baseActivity.supportFragmentManager.findFragmentByTag(javaClass.simpleName)
            if (maskFragment != null && maskFragment.isAdded && maskFragment.isVisible) {
                // commitAllowingStateLoss lets a tap after the activity saved its state go through
                // without throwing, at the cost that the removal may not survive a restore.
                baseActivity.supportFragmentManager
                    .beginTransaction().remove(this).commitAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
