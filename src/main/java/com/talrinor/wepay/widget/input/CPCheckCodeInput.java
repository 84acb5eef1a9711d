/*
 * Six-digit numeric field that draws its own characters. onDraw splits the content width into six
 * equal slots and centres the character at index i in slot i, or draws a dot when masked is set.
 * CheckCodeTextWatcher is attached when the view is built, and CheckCodeAnimListener handles the
 * end of the error shake.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.Animation;

/**
 * 6位验证码/支付密码输入框：输入的文字透明，由onDraw逐格绘制，支付密码显示为圆点
 */
public class CPCheckCodeInput extends CPEditText {
    static final int LENGTH = 6;

    ForegroundColorSpan transparentSpan = null;
    boolean masked = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CPCheckCodeInput(Context context) {
        super(context);
        init();
    }

    public CPCheckCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
        addTextChangedListener(new CheckCodeTextWatcher(this));
    }

    /** 支付密码显示为圆点 */
    public void setMasked(boolean masked) {
        this.masked = masked;
        // Redraws at once, so switching the mask applies to the digits already entered.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String code = getText().toString();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        // For example, a width of 360 with no padding gives 60-pixel slots, placing digit 0 at x
        // 30 and digit 5 at x 330.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) LENGTH;
        // ascent is negative, so subtracting the average of descent and ascent puts the text's
        // visual middle on the view's vertical centre.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < code.length(); i++)
            canvas.drawText(masked ? "●" : code.substring(i, i + 1), getPaddingLeft() + slot * (i + 0.5f), y, paint);
    }

    @Override
    Animation.AnimationListener errorAnimListener() {
        return new CheckCodeAnimListener(this);
    }
}
