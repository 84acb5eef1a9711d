/*
 * Stand-in for the GIF view (com.ant.liao.GifView). The app only declares a field of this type
 * (the special-line picture of the schedule search screen), filled from its layout; GIF playing is
 * not rebuilt: it is a plain image view, so a layout can show a still picture in it.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
