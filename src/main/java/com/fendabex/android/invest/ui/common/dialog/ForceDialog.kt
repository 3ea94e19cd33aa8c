/*
 * Shows a dialog that the user cannot dismiss, with a title and body taken from the
 * CustomerPopProcess stored in its arguments under "data". Its single button posts an IdEvent on
 * RxBus, and the id depends on whether the popup carries a url. The layout is inflated once and
 * kept in cachedView. The text fields and the click listener are filled in onActivityCreated,
 * after the view exists.
 */
package com.fendabex.android.invest.ui.common.dialog

import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendabex.android.invest.R
import com.fendabex.android.invest.model.CustomerPopProcess
import com.fendabex.android.invest.rxbus.RxBus
import com.fendabex.android.invest.event.IdEvent

class ForceDialog : AppCompatDialogFragment() {

    /**
     * Set on the first onCreateView; later calls return this same view instead of inflating again.
     */
    private var cachedView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.dialog_force_layout, container, false)
        }

        return cachedView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set to false so that back presses and taps outside the dialog do not close it.
        isCancelable = false
        // Arguments must hold a CustomerPopProcess under "data" whose data field is a
        // CustomerPopProcess.Data; every cast below relies on that.
        val process = arguments?.getSerializable("data") as CustomerPopProcess
        view!!.findViewById<AppCompatTextView>(R.id.title)!!.apply {
            text = (process.data as CustomerPopProcess.Data).title
        }
        view!!.findViewById<AppCompatTextView>(R.id.content)!!.apply {
            text = (process.data as CustomerPopProcess.Data).content
        }

        view!!.findViewById<AppCompatButton>(R.id.button)!!.apply {
            setOnClickListener(UrlClickListener(process))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the process and reads the url only when the button is tapped.
     */
    private class UrlClickListener(private val process: CustomerPopProcess) : View.OnClickListener {
        override fun onClick(v: View?) {
            val url = (process.data as CustomerPopProcess.Data).url
            // Event 54 when the popup has no url, 36 otherwise
            if (url == null || url.isEmpty()) {
                RxBus.getInstance().post(IdEvent(54))
            } else {
                RxBus.getInstance().post(IdEvent(36))
            }
        }
    }

}
