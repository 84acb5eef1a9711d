/*
 * Lets a user rate an order in four categories and sends the scores to the server. init reads the
 * order from the "orderNo" extra and the user from the database helper, then fills the date and
 * station labels. Pressing submit sends the ratings through saveAssessment, and its inline handler
 * shows a toast, clears CoachState.reviewPending, returns RESULT_OK and finishes. Leaving by the
 * back key or the left title button returns RESULT_CANCELED.
 */
package cn.ralledor.phone.coach.order.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;

public class OrderReviewActivity extends BaseActivity {
	@b
	private Button btn_commit_review;// 提交评论
	/** 评分 */
	private RatingBar rating_buy, // 购票
			rating_station, // 进出站
			rating_time, // 准点
			rating_bus;// 车辆
	/** 车次和站点 */
	private TextView orderreview_date_tv, orderreview_departname_tv,
			orderreview_reachname_tv,
			orderreview_departtime_tv, orderreview_reachtime_tv;
	private VipUser user;
	/**
	 * Holds the whole Orders object taken from the "orderNo" extra.
	 */
	private Orders orderNo;
	private OrderServer orderServer;
	private LoadingDialogHelper progressDialog;

	@Override
	public void setListenerAction(View v) {
		if (v.getId() == R.id.btn_commit_review) {
			// Ratings are cut to whole numbers, so a rating of 3.5 is sent as 3.
			int station = (int) rating_station.getRating();
			int time = (int) rating_time.getRating();
			int buy = (int) rating_buy.getRating();
			int bus = (int) rating_bus.getRating();
			// Submission needs at least one whole-number rating above zero; four ratings of 0.5
			// all become 0 and only show the toast.
			if (station == 0 && time == 0 && buy == 0 && bus == 0) {
				MyApplication
						.showToast(getString(R.string.review_for_no_coment));
			} else {
				// 提交评分
				submitReview(user.getUserid(), orderNo.getOrderno(), station,
						time, buy, bus);
			}
		}
	}

	@Override
	public void init() {
		setTitleBarIcons(getString(R.string.title_order_in_review),
				R.drawable.back, 0);
		// 获取订单
		Intent intent = getIntent();
		orderNo = (Orders) intent.getSerializableExtra("orderNo");
		// The user comes from the helper returned by MyApplication.initDbHelper().
		user = MyApplication.initDbHelper().a(VipUser.class);
		orderServer = new OrderServer();
		progressDialog = new LoadingDialogHelper(this, orderServer);
		// The services are created before this check, so a missing order only leaves the labels
		// empty.
		if (orderNo == null) {
			return;
		}
		orderreview_date_tv.setText(orderNo.getCreatetimenew());
		orderreview_departname_tv.setText(orderNo.getDepartname());
		// Only the date and station names are shown; both time labels are hidden.
		orderreview_departtime_tv.setVisibility(View.GONE);
		orderreview_reachname_tv.setText(orderNo.getReachname());
		orderreview_reachtime_tv.setVisibility(View.GONE);
	}

	private void submitReview(String user, String orderCode, int station,
			int time, int buy, int bus) {
		// 提交评论的方法
		orderServer.saveAssessment(user, orderCode, station, time, buy, bus,
				new TypedHandler<String>() {

					@Override
					protected void onDataMessage(String msg) {
						try {
							progressDialog.dismiss(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onStatusMessage(String msg) {
						progressDialog.show(msg);

					}

					@Override
					protected void onStringResult(String msg) {
						MyApplication.showToast(msg);
					}

					@Override
					protected void onOtherMessage(Message msg) {

					}

					@Override
					protected void onResult(String result) {
						showReviewResult(result);
					}

					protected void showReviewResult(String result) {
						// An empty reply shows the success text; any other reply is shown after
						// the order number, so a null reply appears as "null".
						if (result != null && "".equals(result)) {
							MyApplication.showToast(orderNo.getOrderno()
									+ " 订单点评成功!");
						} else {
							// 显示后台返回的提示
							MyApplication.showToast(orderNo.getOrderno() + " "
									+ result);
						}
						// The pending flag is cleared, RESULT_OK is set and the screen closes
						// whichever text was shown.
						CoachState.reviewPending = false;
						setResult(RESULT_OK);
						finish();
					}
				});

	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before super so the caller sees it when the screen closes.
		setResult(RESULT_CANCELED);
		super.onBackPressed();

	}

	@Override
	protected void onLeftButtonClick(TextView btn) {
		setResult(RESULT_CANCELED);
		super.onLeftButtonClick(btn);
	}

}
