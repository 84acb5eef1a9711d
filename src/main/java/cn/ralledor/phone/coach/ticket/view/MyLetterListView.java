/*
 * Draws a vertical index strip of a leading "历" entry and 22 letters, and turns touches on it into
 * letter callbacks. onDraw gives each entry an equal slot of the view height, and
 * dispatchTouchEvent maps a touch's y onto the same slots, stores the slot in selectedIndex and
 * notifies the listener when it changes. darkMode links the two: a press sets it so later draws
 * use the azzgg background and white text, and release clears it, restores touming_bg and drops
 * the selection.
 */
package cn.ralledor.phone.coach.ticket.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;

public class MyLetterListView extends View {
    /**
     * Slot 0 is styled apart and cannot be selected by touch; the array index doubles as the slot
     * number in both drawing and touch handling.
     */
    String[] letters;

    OnTouchingLetterChangedListener listener;

    int selectedIndex;

    /**
     * Shared by all entries; onDraw resets it after each one so the selected entry's color and
     * fake bold do not leak into the next.
     */
    Paint paint;

    boolean darkMode;
    private int screenWidth;
    private int screenHeight;

    public MyLetterListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        letters = new String[] { "历", "A", "B", "C", "D",
                "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R",
                "S", "T", "W", "X", "Y", "Z" };
        selectedIndex = -1;
        paint = new Paint();
        darkMode = false;
    }

    public MyLetterListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        letters = new String[] { "历", "A", "B", "C", "D",
                "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R",
                "S", "T", "W", "X", "Y", "Z" };
        selectedIndex = -1;
        paint = new Paint();
        darkMode = false;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer slot height: a 690 px view with 23 entries gives 30, and any remainder is left
        // empty at the bottom.
        int distance = height / letters.length;
        screenWidth = CoachState.displayWidth;
        screenHeight = CoachState.displayHeight;
        if (darkMode) {
            setBackgroundResource(R.drawable.azzgg);
        }
        for (int index = 0; index < letters.length; index++) {
            if (index == 0) {
              if (darkMode) {
                    paint.setColor(Color.parseColor("#ffffff"));
                } else {
                    paint.setColor(Color.parseColor("#f39001"));
                }
              paint.setTypeface(Typeface.DEFAULT_BOLD);
                //字体大小
                if (screenWidth>1000){
                    paint.setTextSize(30);
                }else {
                    paint.setTextSize(18);
                }
                paint.setAntiAlias(true);
                // Centers the text: a 40 px view and a 14 px wide glyph give 20 - 7 = 13.
                float xPos = width / 2 - paint.measureText(letters[index]) / 2;
                // The baseline sits at the bottom of the slot, distance * (index + 1); on 960 px
                // wide screens it rises 0.3 slot, so with distance 30 entry 0 sits at 21 instead
                // of 30.
                float yPos = screenWidth==960 ? (float) ((index - 0.3) * distance + distance) : distance + distance * index;
                canvas.drawText(letters[index], xPos, yPos, paint);
            } else {
                if (darkMode) {
                    paint.setColor(Color.parseColor("#ffffff"));
                } else {
                    paint.setColor(Color.parseColor("#3E91E7"));
                }
                if (screenWidth>1000) {
                    paint.setTextSize(30);
                } else {
                    paint.setTextSize(17);
                }
                paint.setAntiAlias(true);
                if (index == selectedIndex) {
                    paint.setColor(Color.parseColor("#0954a8"));
                    paint.setFakeBoldText(true);
                }
                float xPos = width / 2 - paint.measureText(letters[index]) / 2;
                float yPos = screenWidth == 960 ? (float) ((index - 0.3) * distance + distance) : distance + distance * index;
                canvas.drawText(letters[index], xPos, yPos, paint);
            }
            // reset also clears anti-aliasing, size and typeface, which is why each pass sets them
            // again.
            paint.reset();// 重置画笔
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Uses the same equal split as onDraw: with a 690 px view and 23 entries, y = 100 gives
        // (int) 3.33 = 3, the letter C. Touches above the view give 0 or less and ones below give
        // values past the end; the range check drops both.
        final int cIndex = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                darkMode=true;
                // Fires only on a change of slot and only with a listener set; without a listener
                // the selection is not stored either.
                if (oldSelectedIndex != cIndex && listener != null) {
                    // cIndex > 0 excludes the first entry, so touching it neither notifies nor
                    // highlights.
                    if (cIndex > 0 && cIndex < letters.length) {
                        listener.onLetterChanged(letters[cIndex]);
                        selectedIndex = cIndex;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != cIndex && listener != null) {
                    if (cIndex > 0 && cIndex < letters.length) {
                        listener.onLetterChanged(letters[cIndex]);
                        selectedIndex = cIndex;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundResource(R.color.touming_bg);
                darkMode=false;
                selectedIndex = -1;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String s);
    }
}
