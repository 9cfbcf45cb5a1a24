// Stand-in for br.com.velrorex.myutils.view.TextViewPlus, the maker's helper library (no registry
// serves it): a plain TextView with the constructors the app's code and layouts use.
package br.com.velrorex.myutils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewPlus extends AppCompatTextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
