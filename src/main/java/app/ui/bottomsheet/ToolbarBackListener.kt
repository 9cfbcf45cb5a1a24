/*
 * Dismisses the given bottom sheet only when the clicked view is an AppCompatImageButton, such as
 * the toolbar's navigation icon.
 */
package app.ui.bottomsheet

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton

class ToolbarBackListener(private val fragment: BottomSheetBase<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        if (v is AppCompatImageButton) fragment.dismiss()
    }
}
