/*
 * Dismisses the given bottom sheet dialog on any click of the bound view, with no further action.
 */
package app.prescription.sign

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
