/*
 * Identity-number field: keys go through IdcardKeyListener, the raw text is capped at 18
 * characters, and isValidIdNum checks the text with spaces removed.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

public class CPIdcardInput extends CPEditText {

    public CPIdcardInput(Context context) {
        super(context);
        initInput();
    }

    public CPIdcardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInput();
    }

    /**
     * 初始化输入属性
     */
    private void initInput() {
        setKeyListener(new IdcardKeyListener(this));
        // The cap counts raw characters, so any spaces use up room from the 18.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
    }

    /**
     * Plain numbers pass as 15 digits, 18 digits, or 17 digits plus x or X. Failing those, a
     * masked form passes: one digit, 16 asterisks, then a digit, x or X; or, for 15 characters,
     * one digit, 13 asterisks and a digit. A 12-character string fails the length check before any
     * pattern runs.
     */
    public final boolean isValidIdNum() {
        String id = getIdNum();
        if (id == null || id.trim().length() == 0) {
            return false;
        }
        if((id.length() != 18) && (id.length() != 15)) {
            return false;
        }
        boolean matches = id.matches("[0-9]{17}x");
        if (!matches)
            matches = id.matches("[0-9]{17}X");
        if (!matches)
            matches = id.matches("[0-9]{15}");
        if (!matches)
            matches = id.matches("[0-9]{18}");
        if (matches) {
            return true;
        } else {
            matches = id.matches("[0-9]\\*{16}x");
            if (!matches)
                matches = id.matches("[0-9]\\*{16}X");
            if (!matches)
                matches = id.matches("[0-9]\\*{16}[0-9]");
            if (!matches) {
                matches = id.matches("[0-9]\\*{13}[0-9]");
            }
            return matches;
        }
    }

    public String getIdNum() {
        String ordinalId = getText().toString();
        // Spaces anywhere are removed, so validation sees "123 456" as six characters.
        return ordinalId.replaceAll(" ", "");
    }

}
