/*
 * Binds each ticket of one order to a row of the order detail grid and runs the refund flow for a
 * ticket. getView fills a recycled row from the ticket and the order: seat, price, insurance icon,
 * either the refund button or the status text, and an optional e-ticket link. The refund button
 * carries its Ticket as a view tag. Clicking it asks OrderServer whether that ticket can be
 * refunded, then shows a confirm dialog or a failure dialog. Confirming submits the refund with
 * the quoted fee, or calls refundFail for subcode 1007. On success the matching tickets are marked
 * non-refundable, the grid is refreshed and CoachState.orderDataSynced is cleared.
 */
package cn.ralledor.phone.coach.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.WebBrowserActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.bean.Refundinfo;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.coach.ticket.bean.Ticket;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class GridViewAdapter extends BaseAdapter{
	private String passengerName;
	ArrayList<Ticket> tickets;
	Context context;
	String orderNo;
	private String passengerPhone;
	private boolean isRefund =true;//是否支持退票，默认都是可退的
	Orders order;
	/**
	 * Caches the order's ticket list, order number and passenger phone. The refund callbacks below
	 * read orderNo and passengerPhone, and they change entries of the tickets list in place before
	 * calling notifyDataSetChanged.
	 */
	public GridViewAdapter(Context context, Orders order) {
		this.context = context;
		this.order=order;
		this.tickets = order.getTicket();
		orderNo = order.getOrderno();
		this.passengerPhone = order.getPassengerphone();

	}

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Ticket ticket = tickets.get(position);

		// Rows are recycled through the ViewHolder tag, so every field below must be set on each
		// call; otherwise a reused row would keep the previous ticket's text or visibility.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_detail_item, null);
			holder = new ViewHolder();
			holder.tv_od_pname = (TextView) convertView.findViewById(R.id.tv_od_pname);
			holder.tv_od_znum = (TextView) convertView.findViewById(R.id.tv_od_znum);
			holder.tv_od_phonenum = (TextView) convertView.findViewById(R.id.tv_od_phonenum);
			holder.tv_od_ticketsort = (TextView) convertView.findViewById(R.id.tv_od_ticketsort);
			holder.tv_od_insurence = (ImageView) convertView.findViewById(R.id.tv_od_insurence);
			holder.tv_od_eticket = (TextView) convertView.findViewById(R.id.tv_od_eticket);
			holder.tv_od_tuipiao = (TextView) convertView.findViewById(R.id.tv_od_tuipiao);
			holder.tv_ticketstatus = (TextView) convertView.findViewById(R.id.tv_ticketstatus);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		passengerName = ticket.getUsername();
		holder.tv_od_pname.setText(passengerName);
		TextPaint tp = holder.tv_od_pname.getPaint();
		tp.setFakeBoldText(true); //添加粗体字体
		// A seat type of "0" or the literal text "null" is shown as unknown, e.g. seat 12 gives
		// "-- 12号". Any other type is prefixed, e.g. "A 12号".
		if ("0".equals(order.getSeattype()) ||"null".equals(order.getSeattype())) {
			holder.tv_od_znum.setText( "-- "+ticket.getSeatno() + "号");
		}else {
			holder.tv_od_znum.setText( order.getSeattype()+" "+ticket.getSeatno() + "号");
		}
		holder.tv_od_phonenum.setText(ticket.getPassengephone());
		if (!TextUtils.isEmpty(ticket.getTickettypeval())) {
			if ("1".equals(ticket.getTickettypeval())) {
			}
		}
		// Two decimals always, e.g. a price of 35.5 shows as "35.50".
		holder.tv_od_ticketsort.setText(new DecimalFormat("0.00").format(ticket.getPrice()));
		// The premium is compared as text, so only a value rendering as "0.0" gets the plain icon;
		// any other value, e.g. 5.0, gets the insured icon.
		String insurence = ticket.getPremium()+"";
		if ("0.0".equals(insurence) || TextUtils.isEmpty(insurence)) {
			holder.tv_od_insurence.setImageResource(R.drawable.append_bao);
		}else {
			holder.tv_od_insurence.setImageResource(R.drawable.append_bao_true);
		}
		if (!isRefund) {//不可退
			disableView(holder.tv_od_tuipiao);
		}
		
		// A single listener serves every row, so it reads the ticket from this tag to know which
		// one was clicked.
		holder.tv_od_tuipiao.setTag(ticket);
		holder.tv_od_tuipiao.setOnClickListener(refundClickListener);
		holder.tv_ticketstatus.setText(StringUtils.toDisplayText(ticket.getStateval()));
		
		// Exactly one of the refund button and the status text is visible, and both branches set
		// both views because the row may be recycled.
		if (ticket.isIscanrefund()){
			holder.tv_od_tuipiao.setVisibility(View.VISIBLE);
			holder.tv_ticketstatus.setVisibility(View.GONE);
		} else {
			holder.tv_od_tuipiao.setVisibility(View.GONE);
			holder.tv_ticketstatus.setVisibility(View.VISIBLE);
		}
		if (ticket.showETicket()){
			holder.tv_od_eticket.setVisibility(View.VISIBLE);
			// A new listener is attached on each bind so that it captures this row's ticket id for
			// the e-ticket URL, built from the API host, order number, passenger phone and ticket
			// id.
			holder.tv_od_eticket.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String h5Url = CoachUrls.apiHost;

					h5Url += "public/www/electronicticket.html?orderno=" + orderNo
							+ "&passengerphone=" + passengerPhone + "&id=" + ticket.getId();
					WebBrowserActivity.start(context, "电子票", h5Url);

				}

			});
		}else{
			holder.tv_od_eticket.setVisibility(View.GONE);
		}
		String state = ticket.getState();
		Logger.fastLog(ticket.getSeatno()+"票的状态："+state);
		return convertView;
	}
	static class ViewHolder {
		TextView tv_od_pname,tv_od_znum,tv_od_phonenum,tv_od_ticketsort,tv_od_eticket,tv_od_tuipiao,tv_ticketstatus;
		ImageView tv_od_insurence;
	}

	/**
	 * Each click builds a fresh OrderServer and loading dialog and stores them in these fields.
	 * The nested callbacks of that click then use them for the follow-up requests.
	 */
	private View.OnClickListener refundClickListener = new View.OnClickListener() {
		OrderServer orderModel;
		LoadingDialogHelper loadingDialog;
		@Override
		public void onClick(View v) {
			orderModel = new OrderServer();
			loadingDialog = new LoadingDialogHelper(context, orderModel);
			final Ticket tag = (Ticket) v.getTag();
			orderModel.checkRefundCondition(orderNo, tag.getId(),
					new TypedHandler<Refundinfo>() {
						TipDialog successDialog;
						TipDialog failDialog;
						String serviceFee;//手续费，退款申请与退款时保持一致
						private String ticketPrice;//票的金额
						private String refundAmount;//退款金额
						private String insurancePrice;//保险价格

						// Status messages open the loading dialog and data messages close it, in
						// every handler below.
						@Override
						protected void onStatusMessage(String message) {
							loadingDialog.show(message);
						}

						@Override
						protected void onDataMessage(String message) {
							// A failure to dismiss the dialog is printed and ignored, so the
							// result callback still runs.
							try{
								loadingDialog.dismiss(message);
							}catch (Exception ignored){
								ignored.printStackTrace();
							}
						}

						@Override
						protected void onResult(final Refundinfo refundinfo) {
							// The check result has three outcomes: "true" opens the confirm
							// dialog, "false" opens the failure dialog, and anything else only
							// shows the server message as a toast.
							if ("true".equals(refundinfo.getCheckresult())) {
								final String passengerName = tag.getUsername();
								ticketPrice = formatPrice(refundinfo.getOriprice());
								serviceFee = formatPrice(refundinfo.getREFUNDcost());
								refundAmount = formatPrice(refundinfo.getRefundMONEY());
								// A premium of exactly "0.0" is taken as zero. Otherwise the text
								// is parsed and formatted, e.g. "3" becomes "3.00".
								if ("0.0".equals(refundinfo.getPremium())) {
									insurancePrice = "0.00";
								}else {
									insurancePrice = formatPrice(Double.parseDouble(refundinfo.getPremium()));
								}
								// The summary lists the passenger, original price, premium, fee
								// and, in red, the refund amount. The non-breaking spaces pad the
								// shorter labels so they line up.
								Spanned spanned = Html.fromHtml("<p style='text-align:left;'>退票人姓名:"+passengerName+"<br><br>原&#160;&#160;&#160;&#160;票&#160;&#160;&#160;&#160;价:¥"+ticketPrice+"<br><br>保&#160;&#160;&#160;&#160;险&#160;&#160;&#160;&#160;费:¥"+insurancePrice+"<br><br>退票手续费:¥"+serviceFee+"<br><br>退&#160;&#160;还&#160;金&#160;额:<font color='red'>¥"+refundAmount+"</font><br><br>到&#160;&#160;账&#160;时&#160;间:3-15个工作日</p>");
								successDialog = new TipDialog(context, "请确认退票信息", spanned, new String[] { "取消", "确认" },
										new OnClickListener[] { new OnClickListener() {
											@Override
											public void onClick(View v) {
												successDialog.dismiss();
											}
										}, new OnClickListener() {
											@Override
											public void onClick(View v) {
												final String ticketId = refundinfo.getTicketid();
												String orderNo = refundinfo.getOrderno();
												// The fee quoted by the check is sent back so that
												// the server can compare it with its current fee.
												// The order and ticket ids come from the check
												// result, not from the row tag.
												orderModel.refundTicket(orderNo, ticketId, serviceFee, new TypedHandler<Refundinfo>() {
													@Override
													protected void onStatusMessage(String message) {
														loadingDialog.show(message);
													}

													@Override
													protected void onDataMessage(String message) {
														try{
															loadingDialog.dismiss(message);
														}catch (Exception ignored){
															ignored.printStackTrace();
														}
													}

													@Override
													protected void onOtherMessage(Message msg) {

													}

													@Override
													protected void onResult(Refundinfo result) {
														// If issame is false, the server's fee differs from
														// the one sent. The dialog stays open and serviceFee
														// takes the new fee, so a second confirm submits the
														// updated value.
														if (result.getIssame()) {
															if ("true".equals(result.getCheckresult())) {//退款在申请成功后，如果金额前后一致就会显示正在退款提示
																MyApplication.showToast(result.getCheckmess());
																ArrayList<Ticket> allticket = order.getTicket();
																// Every ticket whose id matches the refunded ticket
																// id is marked non-refundable and given the refunded
																// status text.
																for (int i = 0; i < allticket.size(); i++) {
																	if (StringUtils.isEqual(allticket.get(i).getId(), refundinfo.getTicketid())) {
																		tickets.get(i).setIscanrefund(false);
																		tickets.get(i).setStateval("已退票");
																	}
																}
																successDialog.dismiss();
																GridViewAdapter.this.notifyDataSetChanged();
																// Clears the shared flag so other screens can tell
																// that the order data no longer matches the server.
																CoachState.orderDataSynced = false;
															}else{
																successDialog.dismiss();
															}

														} else {
															MyApplication.showToast("退票手续费不一致，请重新操作");
															serviceFee = result.getREFUNDcost()+"";
														}
													}

													@Override
													protected void onStringResult(String result) {

													}
												});

											}
										} });
								successDialog.show();
							} else if ("false".equals(refundinfo.getCheckresult())) {
								// The failure dialog shows the server's reason. Cancel only closes
								// it.
								failDialog = new TipDialog(context, "退票提示", refundinfo.getCheckmess(),
										new String[] { "取消", "确认" },
										new OnClickListener[] { new OnClickListener() {
											@Override
											public void onClick(View v) {
												failDialog.dismiss();
											}
										}, new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Only subcode 1007 makes confirm call refundFail,
												// using the row's ticket id and this adapter's order
												// number. For any other subcode confirm just closes
												// the dialog.
												if ("1007".equals(refundinfo.getSubcode())) {
													String ticketId = tag.getId();
													String orderNo = GridViewAdapter.this.orderNo;
													// The raw handler hands its result over as an
													// Object, which is cast to String here.
													orderModel.refundFail(orderNo, ticketId, new TypedHandler() {
														@Override
														protected void onResult(Object result) {
															handleRefundResult((String) result);
														}

														@Override
														protected void onStatusMessage(String message) {
															loadingDialog.show(message);
														}

														@Override
														protected void onDataMessage(String message) {
															try{
																loadingDialog.dismiss(message);
															}catch (Exception ignored){
																ignored.printStackTrace();
															}
														}

														protected void handleRefundResult(final String result) {
															// On "true" the ticket is marked non-refundable with
															// an in-progress status text and the grid is
															// redrawn. Any other result just closes the dialog.
															if ("true".equals(result)) {
																for (int i = 0;i < tickets.size(); i++){
																	if (tickets.get(i).getId().equals(tag.getId() ) ) {
																		tickets.get(i).setIscanrefund(false);
																		tickets.get(i).setStateval("退票中");
																	}
																}
																failDialog.dismiss();
																GridViewAdapter.this.notifyDataSetChanged();
																CoachState.orderDataSynced = false;
															} else {
																failDialog.dismiss();
															}
														}

														// Plain string results are shown as a toast and
														// close the failure dialog.
														@Override
														protected void onStringResult(String result) {
															MyApplication.showToast(result);
															failDialog.dismiss();
														}

														@Override
														protected void onOtherMessage(Message msg) {

														}
													});
												}else {
													failDialog.dismiss();
												}
											}
									} });
								failDialog.show();
							} else {
								MyApplication.showToast(refundinfo.getCheckmess());
							}
						}

						@Override
						protected void onOtherMessage(Message msg) {

						}

						@Override
						protected void onStringResult(String result) {

						}

					});
		}

	};
	/**
	 * Formats to exactly two decimals, e.g. 12.5 becomes "12.50". This matches the row price
	 * format.
	 */
	private String formatPrice(Double price){
		return new DecimalFormat("0.00").format(price);
	}
	/**
	 * Only disables the view; its visibility is set separately in getView.
	 */
	@SuppressLint("ResourceAsColor") public void  disableView(TextView view){
		view.setEnabled(false);
	}
}
