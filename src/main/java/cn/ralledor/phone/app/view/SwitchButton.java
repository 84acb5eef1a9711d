/*
 * Draws an on/off switch by cropping a frame-sized window out of a wider slider strip, then
 * drawing the frame and a mask over it in an offscreen layer. The initial state comes from
 * MyApplication.initDbHelper().getBoolean("onOroff", true). A tap goes through onClick and a drag
 * goes through onTouchEvent. A drag only moves the crop offset; the state flips, and the listener
 * is told, only on a click or a release past half the travel.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;

public class SwitchButton extends View implements View.OnClickListener{
	//   底部拉伸的bitmap
	private Bitmap bottomBitmap;
	//   按钮上bitmap
	private Bitmap pressedBitmap;
	//   框bitmap
	private Bitmap frameBitmap;
	//  遮罩bitmap
	private Bitmap maskBitmap;
	
	/**
	 * How far the crop window can slide along the bottom strip, in pixels: bottom width minus
	 * frame width, e.g. 100 - 60 = 40.
	 */
	private int maxOffset;
	
	private float touchX = 0f;
	private boolean checked =MyApplication.initDbHelper().getBoolean("onOroff",true);
	private float downX = 0f;
	private Rect frameRect = null;
	private Rect sliderRect = null;
	/**
	 * Current drag distance, clamped to plus or minus maxOffset; while it is 0, onDraw shows the
	 * resting picture for the current state.
	 */
	private int offset = 0;
	private Paint maskPaint = null;
	private OnChangeListener changeListener = null;
	/**
	 * Set when a drag in the blocked direction passes the touch slop, so that release is swallowed
	 * instead of becoming a click.
	 */
	private boolean dragging = false;
	public SwitchButton(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}
	public SwitchButton(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	private void init()
	{
		this.bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottoms);
		pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_presseds);
		this.frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frames);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_masks);
		
		this.setOnClickListener(this);
		// Returning false passes every event on to onTouchEvent.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
		maxOffset = bottomBitmap.getWidth()-frameBitmap.getWidth();
		frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
		sliderRect = new Rect();	
		
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setAlpha(255);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	@Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// At offset 0, checked shows the right end of the strip (source x from maxOffset) and
		// unchecked shows the left end (x from 0). A positive offset slides the checked window
		// toward the unchecked picture; a negative one does the reverse. E.g. strip 100, frame 60,
		// checked, offset 15: source x runs 25 to 85.
		if(offset > 0||(offset==0&&checked))
        {
            //如果offset大于0 则从头开始绘制
            if(sliderRect != null)
                sliderRect.set(maxOffset - offset,0,(bottomBitmap.getWidth() - offset),frameBitmap.getHeight());
     
        }else if(offset < 0||(offset==0&&!checked)){
            //如果offset小于0 则从尾部开启绘制
            if(sliderRect != null)
                sliderRect.set(-offset, 0, (frameBitmap.getWidth() - offset), frameBitmap.getHeight());
        }
		// The layer confines the DST_IN mask, drawn last, to this switch's own pixels rather than
		// what lies beneath.
		int saveCount = canvas.saveLayer(new RectF(frameRect), null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG
				);
		
		//   绘制底部拉伸的bitmap
		canvas.drawBitmap(bottomBitmap,sliderRect,frameRect,null);
		// 绘制 按钮的 bitmap
		canvas.drawBitmap(pressedBitmap,sliderRect,frameRect,null);
		//   绘制 开关背景 的bitmap
		canvas.drawBitmap(frameBitmap, 0, 0,null);
		//绘制 遮罩图 bitmap
		canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		
		canvas.restoreToCount(saveCount);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			offset = (int) (touchX - downX);
			// Only a drag toward the other state counts; the opposite direction is held at 0 and
			// marked as dragging once it passes the touch slop.
			if ((checked && offset<0)||(!checked&&offset>0)) {
				if (Math.abs(offset) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragging = true;
				}
				offset = 0;
			}
			if (Math.abs(offset)>maxOffset) {
				offset = offset>0?maxOffset:-maxOffset;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Released before half the travel: snap back with no state change and no click. With
			// maxOffset 40, a 15 px drag ends here.
			if (Math.abs(offset)>0&&Math.abs(offset)<maxOffset/2) {
				offset = 0;
				invalidate();
				return true;
			}
			
			// Past half, e.g. 25 of 40: flip. offset is zeroed after invalidate() but before the
			// redraw runs, so the new resting state is drawn.
			if (Math.abs(offset)>maxOffset/2&&Math.abs(offset)<=maxOffset)
			{
				offset = offset>0?maxOffset:-maxOffset;

				checked = !checked;
				if (changeListener!=null) {
					changeListener.onChanged(SwitchButton.this, checked);
				}
				invalidate();
				offset = 0;
				return true;	
			
			}else if(offset == 0 && dragging)
			{
				// Consumes a blocked drag so super.onTouchEvent cannot turn it into a click.
				offset = 0;
				dragging = false;
				return true;
			}
			return super.onTouchEvent(event);
		default:
			break;
		}
		invalidate();
		return super.onTouchEvent(event);
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
		this.changeListener = listener;
	}
	
	public static interface OnChangeListener{
		public void onChanged(SwitchButton sb, boolean state);
	}
	@Override
	public void onClick(View v) {
		// Ends like a full drag: flip, notify, and reset offset before the redraw.
		offset = checked?maxOffset:-maxOffset;
		checked = !checked;
		if (changeListener!=null) {
			changeListener.onChanged(SwitchButton.this, checked);
		}
		invalidate();
		offset = 0;
	}
}
