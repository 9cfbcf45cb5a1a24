package app.prescription.sign

import android.view.View
import h.i.a.c.h.d

/**
 * Closes the given dialog and does nothing else.
 */
class DismissClickListener2(private val dialog: d) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
