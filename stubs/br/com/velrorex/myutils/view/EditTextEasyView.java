// Stand-in for br.com.velrorex.myutils.view.EditTextEasyView, the maker's helper library (no
// registry serves it): an EditText with the text helpers, the change listener and the static form
// check the app's code calls. Layouts use it as a plain EditText (android:hint, android:inputType).
package br.com.velrorex.myutils.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.brirebex.sauver.R;

public class EditTextEasyView extends AppCompatEditText {

    /** Told the whole text after every change. */
    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    private OnTextChangedListener onTextChangedListener;

    public EditTextEasyView(Context context) {
        this(context, null);
    }

    public EditTextEasyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangedListener != null) onTextChangedListener.onTextChanged(s.toString());
            }
        });
    }

    public OnTextChangedListener getOnTextChangedListener() {
        return onTextChangedListener;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        onTextChangedListener = listener;
    }

    /** The text as a String, never null. */
    public String getTextToString() {
        return getText() == null ? "" : getText().toString();
    }

    /** The text without its mask: only the digits (a phone or CPF typed with separators). */
    public String unMask() {
        return getTextToString().replaceAll("[^0-9]", "");
    }

    /** Null when the field is valid, else the message to show: empty, or not an e-mail address. */
    private String errorMessage() {
        String text = getTextToString().trim();
        if (text.isEmpty()) return getContext().getString(R.string.edit_text_easy_view_required);
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
                && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            return getContext().getString(R.string.edit_text_easy_view_invalid_email);
        }
        return null;
    }

    /**
     * Checks every visible, enabled EditTextEasyView inside the group: each must hold text, and an
     * e-mail field an address. Each invalid field shows its error; with focusFirstError the first
     * one takes the focus. True when all are valid.
     */
    public static boolean validateFields(ViewGroup group, boolean focusFirstError) {
        boolean valid = true;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof EditTextEasyView) {
                EditTextEasyView field = (EditTextEasyView) child;
                if (!field.isEnabled()) continue;
                String error = field.errorMessage();
                field.setError(error);
                if (error != null) {
                    if (valid && focusFirstError) field.requestFocus();
                    valid = false;
                }
            } else if (child instanceof ViewGroup) {
                if (!validateFields((ViewGroup) child, focusFirstError && valid)) valid = false;
            }
        }
        return valid;
    }

    public static boolean validateFields(ViewGroup group) {
        return validateFields(group, true);
    }
}
