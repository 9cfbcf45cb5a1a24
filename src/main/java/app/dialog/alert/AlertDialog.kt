package app.dialog.alert

import android.app.Activity
import app.dialog.base.BaseDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.TextViewPlus

class AlertDialog : BaseDialog<AlertDialog>(),
    BaseDialog.DismissCallback {

    lateinit var confirmButton: ButtonApp
    lateinit var cancelButton: ButtonApp
    lateinit var contentView: TextViewPlus
    lateinit var callback: AlertListener
    lateinit var content: String
    lateinit var confirmText: String
    lateinit var negativeText: String
    var confirmed = false

    /**
     * Fills the fields that bindContent reads, then starts the dialog. The texts default to the
     * positive and negative string resources.
     */
    fun show(
        activity: Activity,
        title: String,
        content: String,
        confirmText: String = activity.getString(R.string.dialog_positive),
        negativeText: String = activity.getString(R.string.dialog_negative),
        callback: AlertListener
    ): AlertDialog {
        // These lateinit fields must be set before initDialog, because bindContent reads them.
        this.callback = callback
        this.content = content
        this.confirmText = confirmText
        this.negativeText = negativeText
        initDialog(activity, title, this)
        return this
    }

    /** show with the default button texts, under the names the screens call it by. */
    fun create(
        activity: Activity,
        title: String,
        content: String,
        callback: AlertListener? = null,
        listener: AlertListener? = callback
    ): AlertDialog = show(activity, title, content, callback = listener!!)

    /** negativeText, under the name the call screen sets it by. */
    var cancelText: String
        get() = negativeText
        set(value) {
            negativeText = value
        }

    /** initDialog, under the name the call screen calls it by. */
    fun showDialog(activity: Activity, title: String, callback: BaseDialog.DismissCallback) =
        initDialog(activity, title, callback)

    /** Shows the dialog again if it was closed; show and create already show it. */
    fun display() {
        if (!dialog.isShowing) dialog.show()
    }

    override fun bindViews() {
        confirmButton = dialog.findViewById(R.id.dialog_inflate_alert_confirm) as ButtonApp
        cancelButton = dialog.findViewById(R.id.dialog_inflate_alert_cancel) as ButtonApp
        contentView = dialog.findViewById(R.id.dialog_inflate_alert_content) as TextViewPlus
    }

    override fun bindContent() {
        contentView.text = content
        confirmButton.text = confirmText
        cancelButton.text = negativeText
        confirmButton.setOnClickListener {
            // Set before the callback and dismissal, so onDismissed reports true for a confirm.
            confirmed = true
            callback.onCancel()
            dismissDialog()
        }
        // Cancel leaves confirmed false, so onDismissed later receives false.
        cancelButton.setOnClickListener {
            callback.onConfirm()
            dismissDialog()
        }
    }

    /**
     * Called on dismissal. Any exit other than the confirm button reports false.
     */
    override fun onDismiss() {
        callback.onDismissed(confirmed)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_inflate_alert
    }

    /**
     * As every screen reads it: onCancel runs for the confirm button (the dialog's action),
     * onConfirm for the negative button, then onDismissed(true) after the confirm button and
     * onDismissed(false) after any other way of closing.
     */
    interface AlertListener {
        fun onCancel()
        fun onDismissed(confirmed: Boolean)
        fun onConfirm()
    }
}
