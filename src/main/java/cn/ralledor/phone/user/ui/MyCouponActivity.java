/*
 * Shows a list of coupons that arrive as a JSON array in the "list" or "lists" intent extra. Gson
 * parses them into Coupon objects on every onResume. An empty result shows a placeholder frame.
 * Otherwise CouponAdapter draws each coupon with a coloured amount and an image picked by amount,
 * expiry and status. Item clicks do something only for data from "lists": an unexpired coupon with
 * status 0 writes its id and amount into static CoachState fields and closes the screen, handing
 * the choice back to the caller.
 */
package cn.ralledor.phone.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.Coupon;
import cn.ralledor.phone.coach.help.ui.WebBrowseActivity;

import com.a.a.b_2;
import com.a.a.f.a.d;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends Activity {

	/**
	 * Holds the list parsed from "list"; the click handler compares mList to it by reference to
	 * tell which extra supplied the data.
	 */
	private List<Coupon> mList1;
	/**
	 * Holds the list parsed from "lists"; only when mList is this same object can a click select a
	 * coupon.
	 */
	private List<Coupon> mList2;
	@d(a = R.id.list_mycoupon)
	private ListView list;
	/**
	 * Starts empty, so when neither extra is present the size check finds zero and the placeholder
	 * shows.
	 */
	private List<Coupon> mList = new ArrayList<Coupon>();
	private TextView tv_title, tv_right, btn_left;
	private PopupWindow popupWindow;
	@d(a = R.id.fl_coupon_list)
	private FrameLayout fl_coupon_list;
	private boolean clickEnable = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and initViews installs the
		// custom title layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mycoupon);
		initViews();
		bindAnnotatedViews();

	}
	
	/**
	 * "list" is checked first, so when both extras are present "lists" is ignored. If neither is
	 * present, mList keeps its previous contents.
	 */
	private void loadCoupons(){
		try {
			Gson gson = new Gson();
			Intent intent = this.getIntent();
			if (intent.getStringExtra("list") != null) {
				String tasktData = intent.getStringExtra("list");
				mList1 = gson.fromJson(tasktData,
						new TypeToken<List<Coupon>>() {
						}.getType());
				mList = mList1;
			} else if (intent.getStringExtra("lists") != null) {
				String tasktData = intent.getStringExtra("lists");
				mList2 = gson.fromJson(tasktData,
						new TypeToken<List<Coupon>>() {
						}.getType());
				mList = mList2;
			}
			// A non-empty list gets a fresh adapter and click listener on every resume. An empty
			// one only reveals fl_coupon_list.
			if (mList.size() > 0) {
				CouponAdapter adapter = new CouponAdapter(mList);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						int isouttime = mList.get(position).getIsouttime();
						int status = mList.get(position).getStatus();
						// Example: a coupon from "lists" with isouttime 0 and status 0 is
						// selected. The same coupon from "list", or any expired or used one, does
						// nothing.
						if (isouttime == 0) {
							if (status == 0) {
								if (mList != mList1) {
									if (mList == mList2) {
										// The coupon id goes into CoachState.lastTime and the
										// amount into CoachState.discount, and finish returns to
										// the screen that opened this one.
										CoachState.lastTime = mList.get(position).getCouponid();
										CoachState.discount = mList.get(position).getCouponamount();
										finish();
									}
								}
							}
						}
					}
				});
			} else {
				fl_coupon_list.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Malformed JSON or any other failure is printed and its message toasted, and the list
			// view is left as it was.
			e.printStackTrace();
			MyApplication.showToast(e.getMessage());
		}
	}
	private void bindAnnotatedViews() {
		b_2.a(this);
	}

	private void initViews() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.btn_right);
		btn_left = (TextView) findViewById(R.id.btn_left);
		tv_title.setText("我的优惠券");
		tv_right.setText("说明");
		btn_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		btn_left.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back, 0, 0, 0);
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The notes page path is appended to apiHost and then passed through resolveUrl
				// with the same host. The result opens in WebBrowseActivity with "title" and "url"
				// extras.
				String url = CoachUrls.apiHost
						+ "public/www/CouponNote.html";
				url = CommonUtils.resolveUrl(
						CoachUrls.apiHost, url);
				Intent intent = new Intent();
				intent.setClass(MyCouponActivity.this,
						WebBrowseActivity.class);
				intent.putExtra("title", "说明");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate re-reads the intent extras each time the screen
		// returns to the foreground.
		loadCoupons();
	}
	/* 适配器内部类 */
	private class CouponAdapter extends BaseAdapter {

		/**
		 * Keeps the same list object it was given; the adapter makes no copy.
		 */
		private List<Coupon> coupons;
		private LayoutInflater inflater;

		public CouponAdapter(List<Coupon> coupons) {
			this.coupons = coupons;
			inflater = getLayoutInflater();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return coupons.size();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered, and its ViewHolder is
			// cached in the view's tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coupon_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int couponamount = coupons.get(position).getCouponamount();
			String awardmodel = coupons.get(position).getAwardmodel();
			String createtime = coupons.get(position).getCreatetime();
			String validtime = coupons.get(position).getValidtime();
			int isouttime = coupons.get(position).getIsouttime();
			int status = coupons.get(position).getStatus();
			String string = "";

			// Only an unexpired coupon with status 0 gets a red amount; every other case uses
			// grey. %1$s takes the amount and %2$s the award model, so amount 5 with model "A"
			// renders as "5 元红包(A)".
			if (isouttime == 0) {
				if (status == 0) {
					string = "<html><body><font color=\"#F00105\">%1$s</font> <font color=\"#5b5b5b\">元红包</font><font color=\"#5b5b5b\">(%2$s)</font></body></html>";
				} else {
					string = "<html><body><font color=\"#5b5b5b\">%1$s</font> <font color=\"#5b5b5b\">元红包</font><font color=\"#5b5b5b\">(%2$s)</font></body></html>";
				}
			} else {
				string = "<html><body><font color=\"#5b5b5b\">%1$s</font> <font color=\"#5b5b5b\">元红包</font><font color=\"#5b5b5b\">(%2$s)</font></body></html>";
			}

			holder.tv_coupon_item.setText(Html.fromHtml(String.format(string,
					couponamount, awardmodel)));
			holder.tv_coupon_timestart.setText(getResources().getString(
					R.string.mycoupon_timestart, createtime));
			holder.tv_coupon_timeend.setText(getResources().getString(
					R.string.mycoupon_timeend, validtime));
			// Amounts 3 and 2 have their own images, and any other amount uses the "one" set. For
			// unexpired coupons, status 0 shows the usable image and status 1 or 2 the cancelled
			// one. Any other status leaves whatever background the recycled view already had.
			if (couponamount == 3) {
				if (isouttime == 0) {
					holder.setItemHidden();
					switch (status) {
					case 0:// 可用
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_three_can);
						break;
					case 1:
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_three_cancel);
						break;
					case 2:
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_three_cancel);
						break;
					}
				} else {
					// An expired coupon always shows the cancelled image, reveals the overlay
					// frame and greys both text views, whatever its status.
					holder.iv_mycoupon
							.setBackgroundResource(R.drawable.mycoupon_three_cancel);
					holder.setItemTextColor();
				}
			} else if (couponamount == 2) {
				if (isouttime == 0) {
					holder.setItemHidden();
					switch (status) {
					case 0:// 可用
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_two_can);
						break;
					case 1:
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_two_cancel);
						break;
					case 2:
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_two_cancel);
						break;
					}
				} else {
					holder.iv_mycoupon
							.setBackgroundResource(R.drawable.mycoupon_two_cancel);
					holder.setItemTextColor();
				}
			} else {
				if (isouttime == 0) {
					holder.setItemHidden();
					switch (status) {
					case 0:// 可用
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_one_can);
						break;
					case 1:
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_one_cancel);
						break;
					case 2:
						holder.iv_mycoupon
								.setBackgroundResource(R.drawable.mycoupon_one_cancel);
						break;
					}
				} else {
					holder.iv_mycoupon
							.setBackgroundResource(R.drawable.mycoupon_one_cancel);
					holder.setItemTextColor();
				}
			}

			return convertView;
		}

	}

	/**
	 * ListView布局
	 *
	 */
	private class ViewHolder {

		TextView tv_coupon_item;
		TextView tv_coupon_item1;
		TextView tv_coupon_timestart;
		TextView tv_coupon_timeend;
		ImageView iv_mycoupon;
		FrameLayout fl_mycoupon;

		ViewHolder(View view) {
			tv_coupon_item = (TextView) view
					.findViewById(R.id.tv_coupon_item);
			tv_coupon_item1 = (TextView) view
					.findViewById(R.id.tv_coupon_item1);
			tv_coupon_timestart = (TextView) view
					.findViewById(R.id.tv_coupon_timestart);
			tv_coupon_timeend = (TextView) view
					.findViewById(R.id.tv_coupon_timeend);
			iv_mycoupon = (ImageView) view.findViewById(R.id.iv_mycoupon);
			fl_mycoupon = (FrameLayout) view.findViewById(R.id.fl_mycoupon);
			// The overlay frame starts hidden and is shown only for expired coupons.
			fl_mycoupon.setVisibility(View.GONE);
		}

		/**
		 * Greys the two amount text views and shows the overlay frame; nothing here sets the
		 * colours back.
		 */
		void setItemTextColor() {

			fl_mycoupon.setVisibility(View.VISIBLE);
			tv_coupon_item1.setTextColor(getResources().getColor(R.color.grays));
			tv_coupon_item.setTextColor(getResources().getColor(R.color.grays));
		}

		/**
		 * Hides only the overlay and leaves the text colours as they are.
		 */
		void setItemHidden() {
			fl_mycoupon.setVisibility(View.GONE);
		}
	}
}
