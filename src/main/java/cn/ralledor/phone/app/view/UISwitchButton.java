/*
 * Replaces CheckBox drawing and touch handling with a 2:1 switch: an on or off background bitmap
 * and a square thumb drawn at thumbX. A touch counts either as a tap, which animates to the
 * opposite state, or as a drag, which moves the thumb and on release animates toward the half it
 * ends in. The animation steps thumbX every 16 ms through the Handler until it reaches an end.
 * Only then does setChecked run, 10 ms later, swapping bitmaps and notifying both listeners.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import cn.ralledor.jxphone.R;

public class UISwitchButton extends CheckBox {

	private Paint paint;
	private RectF bounds;

	private Bitmap bgOnBitmap, bgOffBitmap;
	private Bitmap thumbNormalBitmap, thumbPressedBitmap;
	private Bitmap thumbBitmap;
	private Bitmap bgBitmap;

	private float bgWidth;
	private float bgHeight;
	private float thumbWidth;

	private final int enabledAlpha = 255;
	private int alpha = enabledAlpha;

	private float thumbX;
	private boolean checked;
	private float minThumbX;
	private float maxThumbX;

	private float downX, downY;
	private float dragStartX;
	private final float speedDp = 350;
	private final int defaultWidth = 80;
	private final int defaultHeight = 40;

	private boolean animating;
	private float animX;
	private float velocity;
	private float speedPx;

	private boolean targetChecked;
	private boolean notifying;

	private int clickTimeout;
	private int touchSlop;
	private ClickRunnable clickAction;
	private OnCheckedChangeListener checkedChangeListener;
	private OnCheckedChangeListener widgetCheckedChangeListener;

	public UISwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		
		Resources r = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchButton);
		// Index 1 of the SwitchButton styleable is read as the width and index 0 as the height,
		// with 0 when absent.
		int w = a.getDimensionPixelSize(1, 0);
		int h = a.getDimensionPixelSize(0, 0);
		a.recycle();

		// Missing sizes fall back to 80x40 px; otherwise the longer side is cut to keep 2:1, e.g.
		// 120x40 becomes 80x40 and 60x40 becomes 60x30.
		if (w <= 0 || h <= 0) {
			w = defaultWidth;
			h = defaultHeight;
		} else {
			float sw = (w / (float) h);
			if (sw > 2.f) {
				w = (int) (h * 2.0f);
			} else if (sw < 2.f) {
				h = (int) (w / 2.0f);
			}
		}

		// A touch shorter than this many ms can still count as a tap in onTouchEvent.
		clickTimeout = ViewConfiguration.getPressedStateDuration()
				+ ViewConfiguration.getTapTimeout();

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		bgOnBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_bg_green);
		bgOffBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_bg_white);
		
		thumbNormalBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_normal);
		thumbPressedBitmap = BitmapFactory.decodeResource(r,
				R.drawable.switch_btn_pressed);
		bgOnBitmap = Bitmap.createScaledBitmap(bgOnBitmap, w, h, true);
		bgOffBitmap = Bitmap.createScaledBitmap(bgOffBitmap, w, h, true);
		// Thumbs are scaled h by h, so on the 2:1 background the thumb travels one height, e.g. 0
		// to 40 px on an 80x40 switch.
		thumbNormalBitmap = Bitmap.createScaledBitmap(thumbNormalBitmap, h, h,
				true);
		thumbPressedBitmap = Bitmap.createScaledBitmap(thumbPressedBitmap, h,
				h, true);

		thumbBitmap = thumbNormalBitmap;

		// checked is still false here, so the view starts off, with the thumb at the left.
		bgBitmap = checked ? bgOnBitmap : bgOffBitmap;
		bgWidth = bgOnBitmap.getWidth();
		bgHeight = bgOnBitmap.getHeight();

		thumbWidth = thumbNormalBitmap.getWidth();
		minThumbX = 0;
		maxThumbX = bgWidth - thumbWidth;
		thumbX = checked ? maxThumbX : minThumbX;

		float sd = r.getDisplayMetrics().density;
		// 350 dp per second in pixels, rounded, e.g. 700 px/s at density 2.
		speedPx = (int) (speedDp * sd + 0.5f);

		bounds = new RectF(0, 0, bgWidth, bgHeight);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabled drawing uses alpha 85 (255 / 3), which onDraw applies to the whole layer.
		alpha = enabled ? enabledAlpha : enabledAlpha / 3;
		super.setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Defers setChecked by 10 ms on the view's message queue instead of running it inside the
	 * animation step.
	 */
	private void setCheckedDelayed(final boolean checked) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setChecked(checked);
			}
		}, 10);
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			thumbX = (checked ? maxThumbX : minThumbX);
			bgBitmap = checked ? bgOnBitmap : bgOffBitmap;
			invalidate();
			// If a listener calls setChecked again, the state still changes but no second round of
			// callbacks runs.
			if (notifying) {
				return;
			}
			notifying = true;
			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(this, this.checked);
			}
			if (widgetCheckedChangeListener != null) {
				widgetCheckedChangeListener.onCheckedChanged(this, this.checked);
			}
			notifying = false;
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	/**
	 * Package-private second listener, called after the public one.
	 */
	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
		widgetCheckedChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		float x = e.getX();
		float y = e.getY();
		float dx = Math.abs(x - downX);
		float dy = Math.abs(y - downY);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ViewParent p = getParent();
			if (p != null) {
				// Keeps a scrolling parent from taking over the gesture while the thumb is
				// dragged.
				p.requestDisallowInterceptTouchEvent(true);
			}
			downX = x;
			downY = y;

			thumbBitmap = thumbPressedBitmap;

			// The drag starts from the resting position of the current state.
			dragStartX = checked ? maxThumbX : minThumbX;
			targetChecked = checked;
			break;
		case MotionEvent.ACTION_UP:
			thumbBitmap = thumbNormalBitmap;

			long et = e.getEventTime() - e.getDownTime();
			// Tap test: under the touch slop on both axes and under clickTimeout. The click is
			// posted to run after this event; if posting fails, it runs at once.
			if (dy < touchSlop && dx < touchSlop && et < clickTimeout) {
				if (clickAction == null) {
					clickAction = new ClickRunnable();
				}
				if (!post(clickAction)) {
					performClick();
				}
				break;
			}

			// targetChecked is the state at touch down when no MOVE arrived.
			animateTo(targetChecked);
			break;
		case MotionEvent.ACTION_MOVE:
			long dt = e.getEventTime() - e.getDownTime();
			thumbX = dragStartX + e.getX() - downX;
			if (thumbX >= maxThumbX) {
				thumbX = maxThumbX;
			}
			if (thumbX <= minThumbX) {
				thumbX = minThumbX;
			}

			// True once the thumb's centre passes the background's centre: on 80x40 the thumb
			// spans 0 to 40 and the threshold is 20.
			targetChecked = thumbX > bgWidth / 2 - thumbWidth / 2;
			break;
		}

		invalidate();
		// When disabled this returns false for the down event, so Android sends no further events
		// of that gesture.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		// Animates rather than setting the state; the state changes when the thumb reaches an end.
		animateTo(!checked);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.saveLayerAlpha(bounds, alpha, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		canvas.drawBitmap(bgBitmap, 0, 0, paint);
		canvas.drawBitmap(thumbBitmap, thumbX, 0, paint);

		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) bgWidth;
		int height = (int) bgHeight;
		setMeasuredDimension(width, height);
	}

	private void animateTo(boolean state) {
		animating = true;
		// Only the direction is chosen here; the distance per step is set in stepAnimation.
		velocity = state ? speedPx : -speedPx;
		animX = thumbX;

		// The first step runs synchronously; AnimationRunnable then reposts itself through
		// postOnUi.
		new AnimationRunnable().run();
	}

	private void stopAnimation() {
		animating = false;
	}

	private void stepAnimation() {
		// One 16 ms frame: at 700 px/s the thumb moves 11.2 px, so a 40 px travel takes four
		// steps.
		animX += velocity * 16 / 1000;
		// Reaching either end stops the loop and schedules the matching state; setChecked ignores
		// it if the state already matches.
		if (animX <= minThumbX) {
			stopAnimation();
			animX = minThumbX;
			setCheckedDelayed(false);
		} else if (animX >= maxThumbX) {
			stopAnimation();
			animX = maxThumbX;
			setCheckedDelayed(true);
		}
		thumbX = animX;

		invalidate();
	}

	private final class AnimationRunnable implements Runnable {
		@Override
		public void run() {
			// stepAnimation clears animating at an end, yet that run still posts once more; the
			// extra run exits here.
			if (!animating) {
				return;
			}
			stepAnimation();
			postOnUi(this);
		}
	}
	
	private class ClickRunnable implements Runnable {
		@Override
		public void run() {
			performClick();
		}
	}
	
	/**
	 * 对view的操作handle
	 */
	private Handler handler = new Handler(){
		// Only messages with what 1000 and a Runnable in obj are run, which is what postOnUi
		// sends; a Handler built without a Looper uses the constructing thread's looper.
		public void handleMessage(android.os.Message msg) {
			if (msg.what ==1000&&msg.obj!=null) {
				Runnable runnable = (Runnable) msg.obj;
				runnable.run();
			}
		}
	};
	
	/**
	 * 通过handler延迟一帧执行action
	 */
	public void postOnUi(Runnable action)
	{
		Message message = new Message();
		message.what=1000;
		message.obj=action;
		// 1000/60 is integer 16 ms, the same frame length stepAnimation assumes.
		handler.sendMessageDelayed(message, 1000/60);
	}
}
