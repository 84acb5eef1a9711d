/*
 * Expiry-date field limited to 5 characters, using ValidEditableFactory for its editable. The
 * getters strip slashes and split the result into month and year once InputValidator accepts it.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.talrinor.wepay.util.InputValidator;

public class CPValidInput extends CPEditText {
    public CPValidInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initInput();
    }

    public CPValidInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initInput();
    }

    public CPValidInput(Context context) {
        super(context);
        this.initInput();
    }

    private void initInput() {
        this.setEditableFactory(new ValidEditableFactory());
        this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
    }


    public final boolean isValidDate() {
        return InputValidator.isValidExpiryDate(getValid());
    }

    /**
     * Every slash is removed, so "12/25" becomes "1225".
     */
    public String getValid() {
        String validThru = this.getText().toString();
        return validThru.replaceAll("/", "");
    }

    /**
     * Returns null when InputValidator rejects the stripped text, otherwise its first two
     * characters: "12" for "12/25".
     */
    public String getValidMonth() {
        String validMonth = getValid();
        if (!InputValidator.isValidExpiryDate(validMonth)) {
            return null;
        } else {
            return validMonth.substring(0, 2);
        }
    }

    /**
     * Same check, then characters 2 and 3: "25" for "12/25". The substring needs an accepted
     * string of at least four characters.
     */
    public String getValidYear() {
        String validYear = getValid();
        if (!InputValidator.isValidExpiryDate(validYear)) {
            return null;
        } else {
            return validYear.substring(2, 4);
        }
    }
}
