/*
 * Runs a shake-to-draw lottery screen. On creation it decodes six wheel frames, caches them and
 * asks FestivityApi for the draw result. Once that result arrives, it loads the winners list and
 * starts listening for shakes. Each shake starts a worker thread that steps through the frames by
 * posting numbered messages to messageHandler, which swaps the image on the main thread. The last
 * message carries the server's number, which picks the prize text. The spinning flag allows one
 * spin at a time, and onDestroy stops the scroll timer and the shake listener.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.ShakeListener;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.festicity.net.FestivityApi;
import cn.ralledor.phone.coach.festicity.bean.Laureates;
import cn.ralledor.phone.coach.festicity.view.AutoScrollTask;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShakeLotteryActivity extends Activity {
	private LoadingDialogHelper pd;
	private FestivityApi lotteryServer;
	
	private TextView tv_title;
	private TextView tv_right;
	private TextView btn_left;
	private ImageView iv_lottery;
	private TextView tv_result;
	private ShakeListener shakeListener;
	private PopupWindow popupWindow;
	/**
	 * True while the popup opened by the right title button is taken as showing; the click handler
	 * reads it to choose between dismissing and opening a new popup.
	 */
	private boolean clickEnable=false;
	
	private String orderno,userid,deviceid;
	
	Bitmap bitmap1,bitmap2,bitmap3,bitmap4,bitmap5,bitmap6;
	/**
	 * Frames keyed by drawable resource id, held as strong references so setLotteryImage still
	 * finds a frame after the LRU cache evicts it.
	 */
	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private ListView history_list;
	/**
	 * Current wheel frame index; startShake resets it to 1..6, the spin thread increments it, and
	 * spinPosition % 6 chooses the frame.
	 */
	int spinPosition = 8;
	/**
	 * Set by compareAndSet at the start of startShake and cleared by the spin thread after the
	 * result message, so shakes during a spin are ignored.
	 */
	private final AtomicBoolean spinning = new AtomicBoolean(false);
	private Timer timer;
	
	
	/**
	 * Keyed by the decimal string of a drawable id and sized in kilobytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Result index from the draw request, read by the result switch; it starts at 1, which shows
	 * the no-prize text.
	 */
	private int strategylottery = 1;
	/**
	 * Runs on the thread that creates the activity, so the spin thread's messages change views on
	 * the UI thread; codes 11 to 66 pick a frame, and code 10 carries the draw result under the
	 * key "msg".
	 */
	Handler messageHandler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	// Frame codes 11, 22, 33, 44 and 55 map in order to pic_720_2 through pic_720_6, and
	    	// 66 maps to pic_720_1.
	    	switch (msg.what) {  
	        case 11:  
	        	setLotteryImage(R.drawable.pic_720_2,iv_lottery); 
	            break;  
	        case 22:  
	        	setLotteryImage(R.drawable.pic_720_3,iv_lottery); 
	            break;  
	        case 33:  
	        	setLotteryImage(R.drawable.pic_720_4,iv_lottery); 
	            break;  
	        case 44:  
	        	setLotteryImage(R.drawable.pic_720_5,iv_lottery); 
	            break;  
	        case 55:  
	        	setLotteryImage(R.drawable.pic_720_6,iv_lottery); 
	            break;  
	        case 66:  
	            setLotteryImage(R.drawable.pic_720_1,iv_lottery); 
	            break;  
	        case 10:  
	            int randomNum = msg.getData().getInt("msg");  
	  
	            // Indexes 0 and 4 show first prize with 3, 2 shows second prize with 2, 5 shows
	            // third prize with 1, and 1 and 3 show the thanks-for-taking-part text; any other
	            // value leaves the text unchanged.
	            switch (randomNum) {  
	            case 0:  
				// The prize label is drawn dark and the amount red, followed by the yuan coupon
				// suffix and non-breaking spaces.
				tv_result.setText(Html.fromHtml(String.format("<html><body>"
						+ "<font color=\"#27292b\">%1$s</font>"
						+ "<font color=\"#F00105\">%2$s</font>"
						+ "<font color=\"#27292b\">元优惠券 &#160;&#160;&#160;&#160; </font>"
						+ "</body></html>","一等奖", 3)));
	                break;  
	            case 1:  
	            	tv_result.setText("很遗憾，谢谢您参与！");  
	                break;  
	            case 2:  
				tv_result.setText(Html.fromHtml(String.format("<html><body>"
						+ "<font color=\"#27292b\">%1$s</font>"
						+ "<font color=\"#F00105\">%2$s</font>"
						+ "<font color=\"#27292b\">元优惠券 &#160;&#160;&#160;&#160; </font>"
						+ "</body></html>","二等奖", 2)));
	                break;  
	            case 3: 
	            	tv_result.setText("很遗憾，谢谢您参与！");  
	                break;  
	            case 4:  
				tv_result.setText(Html.fromHtml(String.format("<html><body>"
						+ "<font color=\"#27292b\">%1$s</font>"
						+ "<font color=\"#F00105\">%2$s</font>"
						+ "<font color=\"#27292b\">元优惠券 &#160;&#160;&#160;&#160; </font>"
						+ "</body></html>","一等奖", 3)));
	                break;  
	            case 5:  
				tv_result.setText(Html.fromHtml(String.format("<html><body>"
						+ "<font color=\"#27292b\">%1$s</font>"
						+ "<font color=\"#F00105\">%2$s</font>"
						+ "<font color=\"#27292b\">元优惠券 &#160;&#160;&#160;&#160; </font>"
						+ "</body></html>","三等奖", 1)));
	                break;  
	            }  
	            break;  
	        default:  
	            break;  
	        }  
	    }  
	}; 		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; initTitleBar later fills this custom title with
		// R.layout.title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.shakelottery);
		
		// maxMemory is in bytes, so this is an eighth of the heap in kilobytes, e.g. a 64 MB heap
		// gives 8192.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		// Initialize the LRU memory cache taking an eighth of this
		// device's available memory.
		mMemoryCache = new LruCache<String, Bitmap>(memClass){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts each bitmap in kilobytes to match the cache's max size; a bitmap with
				// 2880 row bytes and 1280 rows counts as 3600.
				return bitmapSizeKb(key, value);
			}
			protected int bitmapSizeKb(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		// Title setup runs first, so the title views exist before initViews sends the draw
		// request.
		initTitleBar();
		initViews();
	}
	
	/**
	 * Store a Bitmap associated with the specified key in the memory cache.
	 * logic is here: if the key has already associated a Bitmap, do nothing,
	 * only if no Bitmap associated with the input key, we can add a new Bitmap
	 * to memory cache.
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void cacheBitmap(String key, Bitmap bitmap) {
		// The get also marks an existing entry as most recently used, so a repeated key refreshes
		// it instead of replacing it.
		if (getCachedBitmap(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * Retrieve the Bitmap associated with the specified key.
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getCachedBitmap(String key) {
		return mMemoryCache.get(key);
	}
	
	/**
	 * show bitmap on ImageView
	 * 
	 * @param key
	 * @param imageView
	 */
	public void setLotteryImage(int key, ImageView imageView) {
		// Keys are drawable resource ids as decimal strings, matching the keys cached in
		// initViews. If the entry was evicted, the frame held in bitmaps is used.
		Bitmap bitmap = getCachedBitmap(String.valueOf(key));
		if (bitmap == null) {
			bitmap = bitmaps.get(key);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Finds the views, loads the frames, reads the order number and user id, and sends the draw
	 * request; this runs on every onCreate.
	 */
	private void initViews() { 
		
		
		iv_lottery = (ImageView) this.findViewById(R.id.iv_lottery);
		history_list = (ListView) this.findViewById(R.id.history_list);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) history_list.getLayoutParams();
		int hTop = params.topMargin;
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int wHeight = metric.heightPixels;  // 屏幕高度（像素）
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI
        
    	// 60dp converted to pixels at this display's density, e.g. 120 px at a density of 2.0.
    	int px=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metric);//60dp转化为px
    	
    	int topOffset = densityDpi / 320 * px / wHeight;
    	
    	history_list.setLayoutParams(params);
        
        System.out.println("densityDpi:"+densityDpi);
        System.out.println("距离上边距:"+hTop);
		tv_result =(TextView) findViewById(R.id.tv_result);

    	// Each frame is decoded once; the same objects go into bitmaps and, through cacheBitmap,
    	// into the LRU cache.
    	bitmap1 =BitmapFactory.decodeResource(getResources(),R.drawable.pic_720_1); 
        bitmap2 =BitmapFactory.decodeResource(getResources(),R.drawable.pic_720_2);
        bitmap3 =BitmapFactory.decodeResource(getResources(),R.drawable.pic_720_3);
        bitmap4 =BitmapFactory.decodeResource(getResources(),R.drawable.pic_720_4); 
        bitmap5 =BitmapFactory.decodeResource(getResources(),R.drawable.pic_720_5);
        bitmap6 =BitmapFactory.decodeResource(getResources(),R.drawable.pic_720_6); 
		
        bitmaps.put(R.drawable.pic_720_1, bitmap1);
        bitmaps.put(R.drawable.pic_720_2, bitmap2);
        bitmaps.put(R.drawable.pic_720_3, bitmap3);
        bitmaps.put(R.drawable.pic_720_4, bitmap4);
        bitmaps.put(R.drawable.pic_720_5, bitmap5);
        bitmaps.put(R.drawable.pic_720_6, bitmap6);
		
        // Cache keys are the ids as strings, the form setLotteryImage looks up.
        for (Map.Entry<Integer, Bitmap> bitmap : bitmaps.entrySet()) {
			cacheBitmap(bitmap.getKey().toString(), bitmap.getValue());
		}
		
		lotteryServer = new FestivityApi();
		pd = new LoadingDialogHelper(this,lotteryServer);
		
		// The orders extra is optional; without it orderno stays null and is passed to draw as
		// null.
		Serializable serializable = getIntent().getSerializableExtra("orders");	
		if (serializable != null) {
			orderno = ((Orders) serializable).getOrderno();
		}
		VipUser vipUser = MyApplication.initDbHelper().a(VipUser.class);
		userid = vipUser.getUserid();
		deviceid = MyApplication.macAddress;
		
		requestLottery(orderno,userid,deviceid);
	}
	
	/**
	 * Every callback below shows or dismisses the loading dialog by tag and toasts string results;
	 * only onResult carries the flow forward.
	 */
	private void requestLottery(String orderno,String userid,String deviceid) {
		lotteryServer.draw(orderno,userid,deviceid, new TypedHandler<String>() {

			@Override
			protected void onStringResult(String msg) {
				MyApplication.showToast(msg);
			}

			@Override
			protected void onDataMessage(String tag) {
				try {
					pd.dismiss(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onStatusMessage(String tag) {
				pd.show(tag);
			}

			@Override
			protected void onResult(String data) {
				// 服务器端失败时获取不到中奖数字，这里捕获异常
				try {
					// On a non-numeric reply, the server text is shown as a toast and
					// strategylottery keeps its previous value, which starts at 1 (no prize).
					// Loading laureates and arming the shake still go ahead.
					strategylottery=Integer.parseInt(data);
				} catch (Exception e) {
					MyApplication.showToast(data);
				}
				System.out.println("获取中奖数字为："+strategylottery);		
				loadLaureates();
				
				// The shake listener is created only after the draw reply, so shakes before that
				// start nothing.
				shakeListener = new ShakeListener(ShakeLotteryActivity.this); 
				shakeListener.setShakeCallback(new ShakeListener.ShakeCallback() {
		            @Override
		            public void onShake() {
		        		startShake();
		            }
		        });
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}
		});
	}
	
	/**
	 * Fetches past winners for this user and, when the list is not empty, scrolls it in
	 * history_list.
	 */
	private void loadLaureates() {
		lotteryServer.fetchLaureates(userid, new TypedHandler<List<Laureates>>() {

			@Override
			protected void onStringResult(String msg) {
				MyApplication.showToast(msg);
			}

			@Override
			protected void onDataMessage(String tag) {
				try {
					pd.dismiss(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onStatusMessage(String tag) {
				pd.show(tag);
			}

			@Override
			protected void onResult(List<Laureates> laureateslist) {
				if(laureateslist!=null&&laureateslist.size()>0){
					// Stops if the first element is not a Laureates instance.
					if (!(laureateslist.get(0) instanceof Laureates)) {
						return;
					}
					timer = new Timer();
					AutoScrollTask mTask =new AutoScrollTask(laureateslist,history_list,ShakeLotteryActivity.this);
					// AutoScrollTask runs on the Timer's thread every 100 ms after a 100 ms delay;
					// onDestroy cancels the timer.
					timer.schedule(mTask, 100, 100);
				}
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}
		});		
		
	}
	/**
	 * Called from the shake callback; it returns at once when a spin is already running.
	 */
	public void startShake() {
		if (!spinning.compareAndSet(false, true)) {
			return;
		}
		// A start frame from 1 to 6 varies the spin length by a few frames, while the end frame
		// stays fixed by strategylottery.
		spinPosition =new Random().nextInt(6)+1;//1-6
		Log.i("chz", spinPosition+"");
		// 转盘线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				int highlights[] = { 0, 4 };
				// The result is the server's draw (strategylottery). The loop runs until
				// spinPosition reaches randomnum + 55, so the last frame is position randomnum + 54,
				// whatever spinPosition started at.
				int randomnum = strategylottery;
				// For example, with strategylottery 1 and a start of 3, frames 3 to 55 are posted,
				// 53 in all; 55 % 6 is 1, so pic_720_2 is the last frame shown.
				while (spinPosition < (randomnum+55)) {
					Message msg = new Message();  
			        switch (spinPosition % 6) {  
			        case 1:  
			            msg.what = 11;  
			            break;  
			        case 2:  
			            msg.what = 22;  
			            break;  
			        case 3:  
			            msg.what = 33;  
			            break;  
			        case 4:  
			        	msg.what = 44;  
			            break;  
			        case 5:  
			        	msg.what = 55;  
			            break;  
			        case 0:  
			        	msg.what = 66;  
			            break;
			        default:  
			            break;  
			         }  
			        // Incremented before the delay check, so the delay follows the next position.
			        spinPosition ++;
			        messageHandler.sendMessage(msg); 
					try {
						// The delay grows near the end: 200 ms below 50, 400 ms for 51 to 54, and
						// 600 ms at exactly 50 and from 55 on.
						if (spinPosition < 50) {
							Thread.sleep(200);
						} else if (spinPosition > 50 && spinPosition < 55) {

							Thread.sleep(400);
						} else {
							Thread.sleep(600);
						}

					} catch (Exception e) {
						System.out.println("抽奖"+e.getMessage());
					}
				}
				// Posted after the last frame, so the result text appears once the wheel stops.
				Message msg = new Message();  
	            msg.what = 10; 
	            Bundle bundle = new Bundle();  
	            bundle.putInt("msg", randomnum);  
	            msg.setData(bundle);
	            messageHandler.sendMessage(msg);     		            		
				// Cleared only after the result message is queued, so a new spin cannot start
				// before it.
				spinning.set(false);
			}
		}).start();
		
	}
	/**
	 * Fills the custom title requested in onCreate; the left button goes home and the right button
	 * toggles a help popup.
	 */
	private void initTitleBar() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right =(TextView) findViewById(R.id.btn_right);
		btn_left =(TextView) this.findViewById(R.id.btn_left);
		
		tv_title.setText("摇一摇");
		tv_right.setText("说明");
		
		btn_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		btn_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
		
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A second click dismisses the shown popup; otherwise a fresh popup is inflated
				// and shown.
				if (clickEnable && popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					clickEnable = false;
				} else {
					LayoutInflater layoutInflater = getLayoutInflater();
					View menuView = layoutInflater
							.inflate(R.layout.mypopwindow, null, false);

					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int xPos = windowManager.getDefaultDisplay().getHeight() ;
					int yPos = windowManager.getDefaultDisplay().getHeight() ;
					popupWindow = new PopupWindow(menuView,
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
							true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(false);
					// Shown under the button, offset by a 48th of the display height, e.g. 26 px
					// for a height of 1280.
					popupWindow.showAsDropDown(view, 0,  xPos/48);
					clickEnable = true;
				}
			}

		});
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts HomeGroupActivity without finishing this activity.
				Intent intent = new Intent(ShakeLotteryActivity.this,HomeGroupActivity.class);
				startActivity(intent);
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and does nothing, so the left title button is the way out.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// timer and shakeListener stay null if their callbacks never ran, hence the null checks.
		if (timer != null) {
			timer.cancel();
		}
		if (shakeListener != null) {
			shakeListener.unregister();
		}
		super.onDestroy();
	}
	
}
