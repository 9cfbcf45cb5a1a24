// Stand-in for com.shobhitpuri.custombuttons.GoogleSignInButton (custom-google-signin-button
// library, not served by the registry): a plain button, reading "Google" when the layout gives it
// no text.
package com.shobhitpuri.custombuttons;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class GoogleSignInButton extends AppCompatButton {

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) setText("Google");
    }
}
