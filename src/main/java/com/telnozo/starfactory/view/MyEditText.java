/*
 * An EditText subclass that adds nothing; its constructors pass straight through, so it behaves
 * exactly like EditText.
 */
package com.telnozo.starfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 资料编辑页用的输入框，行为与 EditText 相同 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
