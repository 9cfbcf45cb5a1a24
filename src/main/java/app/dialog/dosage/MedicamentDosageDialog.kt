/*
 * Asks the user for a dosage in a text field inside the shared base dialog and reports the outcome
 * through a DosageCallback. create stores the labels, the initial text and the callback, then
 * hands off to initDialog, which binds views and content. The dialog registers itself as its own
 * dismiss callback. The confirmed flag lets onDismissed tell a validated confirm apart from a
 * cancel, the back key or a touch outside.
 */
package app.dialog.dosage

import android.app.Activity
import android.widget.LinearLayout
import app.dialog.base.BaseDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus

class MedicamentDosageDialog : BaseDialog<MedicamentDosageDialog>(), BaseDialog.DismissCallback {

    lateinit var contentLayout: LinearLayout
        private set
    lateinit var confirmButton: ButtonApp
        private set
    lateinit var cancelButton: ButtonApp
        private set
    lateinit var contentText: TextViewPlus
        private set
    lateinit var dosageEdit: EditTextEasyView
        private set

    /**
     * Set only by create. The click handlers and onDismiss read it, so they fail if create has not
     * run.
     */
    lateinit var callback: DosageCallback
        private set
    private lateinit var contentMessage: String
    private lateinit var confirmLabel: String
    private lateinit var cancelLabel: String
    /**
     * Prefills the dosage field and is empty by default.
     */
    var initialName: String = ""
        private set

    override fun getLayoutId(): Int
        = R.layout.dialog_inflate_medicament_dosage_create

    override fun bindViews() {
        contentLayout = dialog.findViewById(R.id.dialog_inflate_medicament_dosage_create_root) as LinearLayout
        confirmButton = dialog.findViewById(R.id.dialog_inflate_medicament_dosage_create_confirm) as ButtonApp
        cancelButton = dialog.findViewById(R.id.dialog_inflate_medicament_dosage_create_cancel) as ButtonApp
        contentText = dialog.findViewById(R.id.dialog_inflate_medicament_dosage_create_content) as TextViewPlus
        dosageEdit = dialog.findViewById(R.id.dialog_inflate_medicament_dosage_create_dosage) as EditTextEasyView
    }

    override fun bindContent() {
        contentText.text = contentMessage
        confirmButton.text = confirmLabel
        cancelButton.text = cancelLabel
        // Reads initialName, which create assigns before initDialog calls this method.
        dosageEdit.setText(initialName)
        confirmButton.setOnClickListener(DosageClickListener(0, this))
        cancelButton.setOnClickListener(DosageClickListener(1, this))
    }

    /**
     * Stays false unless confirm passes validation. Nothing here resets it to false.
     */
    var confirmed = false

    // Action 0 confirms the entered dosage, action 1 cancels the dialog.
    class DosageClickListener(private val action: Int, private val dialog: MedicamentDosageDialog) : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View?) {
            when (action) {
                0 -> {
                    // Invalid input leaves the dialog open and calls nothing. confirmed is set
                    // before onConfirm and the dismiss, so onDismissed receives true.
                    if (EditTextEasyView.validateFields(dialog.contentLayout)) {
                        dialog.confirmed = true
                        dialog.callback.onConfirm(dialog.dosageEdit.textToString)
                        dialog.dismissDialog()
                    }
                }
                1 -> {
                    // Cancel reports onCancel first; the dismissal that follows then reports
                    // onDismissed(false), unless an earlier confirm set the flag.
                    dialog.callback.onCancel()
                    dialog.dismissDialog()
                }
            }
        }
    }

    /**
     * Runs for every dismissal forwarded by DismissForwarder, whether from the buttons, the back
     * key or a touch outside.
     */
    override fun onDismiss() {
        callback.onDismissed(confirmed)
    }

    interface DosageCallback {
        fun onConfirm(text: String)
        fun onCancel()
        fun onDismissed(confirmed: Boolean)
    }

    /**
     * Defaults come from string resources. Arguments are stored before initDialog because
     * bindContent reads them during it. Returns this so the call can be chained.
     */
    fun create(
        activity: Activity,
        title: String = activity.getString(R.string.dialog_medicament_dosage_create_title),
        content: String = activity.getString(R.string.dialog_medicament_dosage_create_content),
        initialName: String = "",
        confirmation: String = activity.getString(R.string.dialog_add),
        cancel: String = activity.getString(R.string.dialog_negative_cancel),
        callback: DosageCallback
    ): MedicamentDosageDialog {
        this.callback = callback
        contentMessage = content
        this.initialName = initialName
        confirmLabel = confirmation
        cancelLabel = cancel
        initDialog(activity, title, this)
        return this
    }
}
