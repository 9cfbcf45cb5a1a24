/*
 * Collects a name in a dialog with caller-supplied message and button labels, then reports it
 * through an ExamOrderCallback. bindViews finds the inflated views, and bindContent writes the
 * texts and wires both buttons, so callback, content, confirmText and cancelText need values
 * before it runs. The confirm path checks the fields under the root layout, marks the dialog
 * confirmed, hands over the typed name and dismisses. The dismiss hook passes that flag on.
 */
package app.dialog.exam

import android.view.View
import android.widget.LinearLayout
import app.dialog.base.BaseDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus

class ExamOrderDialog: BaseDialog<ExamOrderDialog>(), BaseDialog.DismissCallback {

    lateinit var callback: ExamOrderCallback
    lateinit var rootLayout: LinearLayout
    lateinit var confirmButton: ButtonApp
    lateinit var cancelButton: ButtonApp
    lateinit var contentText: TextViewPlus
    lateinit var nameInput: EditTextEasyView
    lateinit var content: String
    lateinit var confirmText: String
    lateinit var cancelText: String

    /**
     * Stays false unless the fields validated on confirm, and it is never cleared afterwards, so
     * onDismissed sees true for an accepted name.
     */
    var confirmed: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_inflate_exam_order_create
    }

    override fun bindContent() {
        contentText.text = content
        confirmButton.text = confirmText
        cancelButton.text = cancelText

        confirmButton.setOnClickListener(ExamOrderClickHandler(ID_CONFIRM, this))
        cancelButton.setOnClickListener(ExamOrderClickHandler(ID_CANCEL, this))
    }

    override fun bindViews() {
        rootLayout = dialog.findViewById(R.id.dialog_inflate_exam_order_create_root) as LinearLayout
        confirmButton = dialog.findViewById(R.id.dialog_inflate_exam_order_create_confirm) as ButtonApp
        cancelButton = dialog.findViewById(R.id.dialog_inflate_exam_order_create_cancel) as ButtonApp
        contentText = dialog.findViewById(R.id.dialog_inflate_exam_order_create_content) as TextViewPlus
        nameInput = dialog.findViewById(R.id.dialog_inflate_exam_order_create_name) as EditTextEasyView
    }

    /**
     * Fires for any dismissal, including the ones after the cancel and confirm handlers.
     */
    override fun onDismiss() {
        callback.onDismissed(confirmed)
    }

    interface ExamOrderCallback {
        fun onConfirm(name: String)
        fun onCancel()
        fun onDismissed(confirmed: Boolean)
    }

    /**
     * A single listener class handles both buttons, with the type constant choosing the branch.
     */
    class ExamOrderClickHandler(
        private val type: Int,
        private val dialog: ExamOrderDialog
    ): View.OnClickListener {
        override fun onClick(view: View?) {
            when (type) {
                ID_CANCEL -> {
                    dialog.callback.onCancel()
                    dialog.dismissDialog()
                }

                ID_CONFIRM -> {
                    // An invalid field leaves the dialog open and calls nothing on the callback.
                    if (EditTextEasyView.validateFields(dialog.rootLayout)) {
                        // Assigned before dismissDialog, so onDismissed reads true if that
                        // dismissal triggers it.
                        dialog.confirmed = true
                        dialog.callback.onConfirm(dialog.nameInput.textToString)
                        dialog.dismissDialog()
                    }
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
