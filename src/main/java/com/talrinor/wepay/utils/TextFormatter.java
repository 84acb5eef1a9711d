/*
 * Turns HTML-marked text into styled text through Html.fromHtml.
 */
package com.talrinor.wepay.utils;

import android.text.Html;

/**
 * 带格式标记的文字，例如 "&lt;u&gt;支付密码&lt;/u&gt;"
 */
public final class TextFormatter {

    public static CharSequence format(String text) {
        return Html.fromHtml(text);
    }
}
