/*
 * Stand-in for the views that the Kotlin Android Extensions compiler plugin (not available to
 * Maven) makes for layout fragment_reset_password: each looks its view up in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_reset_password

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.EditText
import com.fendabex.android.invest.R

val Fragment.password: EditText get() = view!!.findViewById<EditText>(R.id.password)!!
val Fragment.confirm_password: EditText get() = view!!.findViewById<EditText>(R.id.confirm_password)!!
val Fragment.submit: Button get() = view!!.findViewById<Button>(R.id.submit)!!
