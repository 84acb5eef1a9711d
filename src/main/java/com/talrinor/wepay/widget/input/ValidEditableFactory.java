/*
 * Supplies an ExpiryTextBuilder in place of the default Editable whenever the view it is installed
 * on builds editable text.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;

/**
 * 有效期输入框的Editable：MM/YY格式
 */
final class ValidEditableFactory extends Editable.Factory {
    @Override
    public Editable newEditable(CharSequence source) {
        return new ExpiryTextBuilder(source);
    }
}
