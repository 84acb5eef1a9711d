/*
 * Hides the real text and paints its own instead. setTextColor makes the real text transparent and
 * moves the color into one Paint. MsgHintTextWatcher keeps a transparent span over the text.
 * onDraw paints the title at the left and each character centered in the slot that the 1.9x
 * stretched real text occupies. setHint cancels the stretch so hints keep normal proportions.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;

import com.talrinor.wepay.R;

/**
 * 带标题的输入框，标题和输入文字都由onDraw自行绘制
 */
public class CPMsgHintInput extends CPEditText {
    /**
     * Shared by the title and the drawn characters, so one color and size apply to both.
     */
    private Paint paint = null;
    private String title = null;
    /**
     * Created lazily by MsgHintTextWatcher and reused, so each change removes the old span before
     * adding it again.
     */
    ForegroundColorSpan hintSpan = null;
    private TextWatcher textWatcher = new MsgHintTextWatcher(this);

    public CPMsgHintInput(Context context) {
        super(context);
        init();
    }

    public CPMsgHintInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Approximates the width of the whole text as the first character's width times the length,
     * measured at the text size multiplied by scaleX. This fits text whose characters share one
     * width, such as digits.
     */
    private float measureScaledWidth(String text, float scaleX) {
        Paint _paint = new Paint();
        _paint.setTextSize(getTextSize() * scaleX);
        float scaledTextWidth = _paint.measureText(text.substring(0, 1)) * (text.length());
        return scaledTextWidth;
    }

    protected void init() {
        paint = new Paint();
        // The size must be set before setTitleText measures the title for the left padding.
        paint.setTextSize(getTextSize());
        // The title comes from the view's tag, which must be a String or null or the cast throws.
        title = (String) getTag();
        setTitleText(title);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setFakeBoldText(true);
        setTextColor(getContext().getResources().getColor(R.color.wepay_txt_main));
        // Stretching the invisible real text widens each character's slot; onDraw places
        // unstretched glyphs in those slots, which spaces them apart.
        setTextScaleX(1.9f);
        this.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float newTop;
        float newBottom;
        if (!TextUtils.isEmpty(title)) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Baseline that centers the font vertically; getHeight() / 2 is integer division.
            newTop = getHeight() / 2 - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(title, 20, newTop, paint);
        }

        String inputText = getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            newTop = getHeight() / 2 - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
            float actualWidth = measureScaledWidth(this.getText().toString(), this.getTextScaleX());
            float visualWidth = measureScaledWidth(this.getText().toString(), 1);
            int inputLength = inputText.length();
            // Each glyph is centered in its slot. If a digit measures 19 px at the enlarged size
            // and 10 px at the plain size, four digits give 19 px slots, and digit 0 starts at 19
            // * 0.5 - 40 / 4 / 2 = 4.5 px past the compound left padding.
            for (int i = 0; i < inputLength; i++) {
                String temp = String.valueOf(inputText.charAt(i));
                float actualSeparatorWidth = (actualWidth / inputLength);
                double actualSeparatorOffset = actualSeparatorWidth * (i + 0.5);
                float visualSeparatorWidth = (visualWidth / inputLength) / 2;
                newBottom = (float) (actualSeparatorOffset - visualSeparatorWidth);
                canvas.drawText(temp, getCompoundPaddingLeft() + newBottom, newTop, paint);
            }

        }

    }

    /**
     * Builds the hint from the main text plus a label at 0.8 relative size. Each part gets a
     * ScaleXSpan of 1 / textScaleX, which cancels the 1.9 stretch, and the default typeface; an
     * empty part is skipped.
     */
    public void setHint(String hint, String hintLable) {
        SpannableStringBuilder spannableHint = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(hint)) {
            SpannableStringBuilder spannableHintText = new SpannableStringBuilder(hint);
            spannableHint.append(spannableHintText);
            spannableHint.setSpan(new ScaleXSpan(1.0f / getTextScaleX()), 0,
                    spannableHint.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableHint.setSpan(new TypefaceSpan("default"), 0, spannableHint.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(hintLable)) {
            SpannableStringBuilder spannableHintLbl = new SpannableStringBuilder(hintLable);
            spannableHintLbl.setSpan(new ScaleXSpan(1.0f / getTextScaleX()), 0, spannableHintLbl.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableHintLbl.setSpan(new RelativeSizeSpan(0.8f), 0, spannableHintLbl.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableHintLbl.setSpan(new TypefaceSpan("default"), 0, spannableHintLbl.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableHint.append(spannableHintLbl);
        }
        setHint(spannableHint);
    }

    @Override
    public void setTextColor(int color) {
        // The real text is always transparent; the requested color goes only to the paint used by
        // onDraw, which also colors the title.
        super.setTextColor(this.getContext().getResources().getColor(android.R.color.transparent));

        // Guards calls that arrive before init has created the paint.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(color);

        invalidate();
    }

    /**
     * An empty title is ignored and the previous one is kept. Otherwise the left padding becomes
     * the title's width plus 50 px, so the input starts after it.
     */
    public void setTitleText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        this.title = text;
        this.setPadding((int) (paint.measureText(text)) + 50, this.getCompoundPaddingTop(),
                this.getCompoundPaddingRight(), this.getCompoundPaddingBottom());
        invalidate();
    }

    /**
     * Changes the shared paint, so the drawn input characters take this color too.
     */
    public void setTitleTextColor(int color) {
        paint.setColor(color);

        invalidate();
    }
}
