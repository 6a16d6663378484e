package com.galvovex.fbncoursierapp.terminal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the terminal lists.
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
