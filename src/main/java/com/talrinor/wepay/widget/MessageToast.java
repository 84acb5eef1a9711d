/*
 * Wraps a short-duration Android Toast behind a private constructor, so instances come only from
 * makeText.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.talrinor.wepay.app.AppEnvironment;

/**
 * 提示信息
 */
public final class MessageToast {
    private final Toast toast;

    private MessageToast(Toast toast) {
        this.toast = toast;
    }

    /** anchor为提示所属的视图，可为null */
    public static MessageToast makeText(String text, View anchor) {
        // A null anchor falls back to AppEnvironment.sAppContext, so a message can be shown
        // without any view at hand.
        Context context = anchor != null ? anchor.getContext() : AppEnvironment.sAppContext;
        return new MessageToast(Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
