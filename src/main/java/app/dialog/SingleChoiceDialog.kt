/*
 * Shows a list of items as radio buttons in a dialog and reports the chosen item and its index
 * through a SingleChoiceCallback. bindViews finds the group and buttons in the inflated layout,
 * and bindContent reads them, so bindViews must run first, with items and callback already
 * assigned. Each radio button id encodes its item's index, and the confirm handler decodes it
 * back. Confirm and cancel each notify the callback and then dismiss, and onDismiss passes any
 * dismissal on to the callback.
 */
package app.dialog

import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.dialog.base.BaseDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp

class SingleChoiceDialog<T>: BaseDialog<SingleChoiceDialog<T>>(), BaseDialog.DismissCallback {

    lateinit var callback: SingleChoiceCallback<T>

    interface SingleChoiceCallback<in T> {
        fun onConfirm(item: T, position: Int)
        fun onCancel()
        fun onDismiss()
    }

    lateinit var items: List<T>

    lateinit var radioGroup: RadioGroup

    lateinit var confirmButton: ButtonApp

    lateinit var cancelButton: ButtonApp

    /**
     * Preselects a button by comparing toString results rather than equality, so distinct items
     * that print the same text all match.
     */
    var selectedItem: T? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_inflate_single_choice
    }

    override fun bindContent() {
        var i = 0
        val radioButtons: MutableList<RadioButton> = mutableListOf()

        items.forEach {
            val radioButton = RadioButton(activity)

            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            radioButton.text = it.toString()
            // Radio button ids are the item index offset by 100
            radioButton.id = 100 + i

            // Checked before the button joins the group, so the group starts with this button
            // selected.
            if (selectedItem.toString() == it.toString())
                radioButton.isChecked = true

            radioButtons.add(i, radioButton)
            radioGroup.addView(radioButton)

            i++
        }

        // Both handlers keep a reference to this dialog and reach its group, items and callback
        // through it.
        confirmButton.setOnClickListener(SingleChoiceClickHandler(ID_CONFIRM, this))
        cancelButton.setOnClickListener(SingleChoiceClickHandler(ID_CANCEL, this))
    }

    override fun bindViews() {
        radioGroup = dialog.findViewById(R.id.dialog_inflate_single_choice_radio_group) as RadioGroup
        confirmButton = dialog.findViewById(R.id.dialog_inflate_single_choice_confirm) as ButtonApp
        cancelButton = dialog.findViewById(R.id.dialog_inflate_single_choice_cancel) as ButtonApp
    }

    override fun onDismiss() {
        callback.onDismiss()
    }

    /**
     * One listener class serves both buttons, and the type constant passed in chooses the branch.
     */
    class SingleChoiceClickHandler<T>(
        private val type: Int,
        private val dialog: SingleChoiceDialog<T>
    ): View.OnClickListener {

        override fun onClick(view: View?) {
            when (type) {
                ID_CONFIRM -> {
                    val checkedId = dialog.radioGroup.checkedRadioButtonId
                    // checkedRadioButtonId is -1 when nothing is checked, so confirm then does
                    // nothing and the dialog stays open; for example, the third item has id 102
                    // and maps to index 2.
                    if (checkedId >= 1) {
                        // Map the checked radio button id back to the item index
                        val id = checkedId - 100
                        dialog.callback.onConfirm(dialog.items[id], id)
                        dialog.dismissDialog()
                    }
                }

                ID_CANCEL -> {
                    dialog.callback.onCancel()
                    dialog.dismissDialog()
                }

                else -> throw NullPointerException()
            }
        }
    }

    companion object {
        private const val ID_CONFIRM = 0
        private const val ID_CANCEL = 1
    }
}
