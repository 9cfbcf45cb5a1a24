/*
 * Closes the given bottom sheet dialog whenever the view it is set on is clicked.
 */
package app.prescription.sign

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissClickListener2(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
