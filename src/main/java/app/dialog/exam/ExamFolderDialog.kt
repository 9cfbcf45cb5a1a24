/*
 * Asks for a folder name in a dialog whose message and button labels come from the caller, and
 * reports the outcome through an ExamFolderCallback. bindViews looks up the views in the inflated
 * layout, and bindContent fills in the texts and attaches click handlers, so callback, content,
 * confirmText and cancelText must be assigned first. Confirm goes ahead only when the fields under
 * the root layout pass validation. onDismissed receives the confirmed flag on every dismissal.
 */
package app.dialog.exam

import android.view.View
import android.widget.LinearLayout
import app.dialog.base.BaseDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus

class ExamFolderDialog: BaseDialog<ExamFolderDialog>(), BaseDialog.DismissCallback {

    lateinit var callback: ExamFolderCallback
    lateinit var rootLayout: LinearLayout
    lateinit var confirmButton: ButtonApp
    lateinit var cancelButton: ButtonApp
    lateinit var contentText: TextViewPlus
    lateinit var nameInput: EditTextEasyView
    lateinit var content: String
    lateinit var confirmText: String
    lateinit var cancelText: String

    /**
     * Only a validated confirm sets this, and nothing resets it, so onDismissed can tell a created
     * folder apart from a cancel or another kind of dismissal.
     */
    var confirmed: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_inflate_exam_folder_create
    }

    override fun bindViews() {
        rootLayout = dialog.findViewById(R.id.dialog_inflate_exam_folder_create_root) as LinearLayout
        confirmButton = dialog.findViewById(R.id.dialog_inflate_exam_folder_create_confirm) as ButtonApp
        cancelButton = dialog.findViewById(R.id.dialog_inflate_exam_folder_create_cancel) as ButtonApp
        contentText = dialog.findViewById(R.id.dialog_inflate_exam_folder_create_content) as TextViewPlus
        nameInput = dialog.findViewById(R.id.dialog_inflate_exam_folder_create_name) as EditTextEasyView
    }

    override fun bindContent() {
        contentText.text = content
        confirmButton.text = confirmText
        cancelButton.text = cancelText

        confirmButton.setOnClickListener(ExamFolderClickHandler(ID_CONFIRM, this))
        cancelButton.setOnClickListener(ExamFolderClickHandler(ID_CANCEL, this))
    }

    /**
     * Reports through the same callback whether the dialog closes by a button or some other way.
     */
    override fun onDismiss() {
        callback.onDismissed(confirmed)
    }

    interface ExamFolderCallback {
        fun onConfirm(name: String)
        fun onCancel()
        fun onDismissed(folderCreated: Boolean)
    }

    class ExamFolderClickHandler(
        private val type: Int,
        private val dialog: ExamFolderDialog
    ): View.OnClickListener {
        override fun onClick(view: View?) {
            when (type) {
                ID_CANCEL -> {
                    dialog.callback.onCancel()
                    dialog.dismissDialog()
                }

                ID_CONFIRM -> {
                    // When validation fails, nothing is reported and the dialog stays open so the
                    // name can be corrected.
                    if (EditTextEasyView.validateFields(dialog.rootLayout)) {
                        // Set before dismissing, so a dismiss callback raised by this dismissal
                        // already sees true.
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
