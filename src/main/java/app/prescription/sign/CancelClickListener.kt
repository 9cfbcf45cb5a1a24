/*
 * Closes the given bottom sheet dialog when the bound view is clicked, and does nothing else.
 */
package app.prescription.sign

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class CancelClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
