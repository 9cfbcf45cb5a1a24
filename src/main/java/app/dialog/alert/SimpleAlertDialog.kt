/*
 * Shows a one-button alert and reports whether it was closed by that button. create stores the
 * text and listener, then hands itself to initDialog as the dismiss callback. bindViews and
 * bindContent fill the layout, and onDismiss passes the confirmed flag to the listener.
 */
package app.dialog.alert

import android.app.Activity
import app.dialog.base.BaseDialog
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.TextViewPlus

class SimpleAlertDialog : BaseDialog<SimpleAlertDialog>(),
    BaseDialog.DismissCallback {

    lateinit var confirmButton: ButtonApp
    lateinit var contentView: TextViewPlus
    var parentDialog: SimpleAlertListener? = null
    lateinit var content: String
    lateinit var buttonText: String
    var confirmed = false

    fun create(
        activity: Activity,
        title: String,
        content: String,
        buttonText: String = activity.getString(R.string.dialog_confirm_ok),
        parentDialog: SimpleAlertListener? = null,
        listener: SimpleAlertListener? = parentDialog
    ): SimpleAlertDialog {
        // listener defaults to parentDialog, so either name works; if both are passed, listener is
        // kept, e.g. parentDialog = a, listener = b stores b.
        this.parentDialog = listener
        this.content = content
        this.buttonText = buttonText
        initDialog(activity, title, this)
        return this
    }

    override fun bindViews() {
        confirmButton = dialog.findViewById(R.id.dialog_inflate_alert_simple_confirm) as ButtonApp
        contentView = dialog.findViewById(R.id.dialog_inflate_alert_simple_content) as TextViewPlus
    }

    override fun bindContent() {
        contentView.text = content
        confirmButton.text = buttonText
        confirmButton.setOnClickListener {
            // Set before dismissDialog so that onDismiss reports true; every other way of closing
            // leaves it false.
            confirmed = true
            dismissDialog()
        }
    }

    override fun onDismiss() {
        parentDialog?.onDismissed(confirmed)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_inflate_alert_simple
    }

    fun interface SimpleAlertListener {
        fun onDismissed(confirmed: Boolean)
    }
}
