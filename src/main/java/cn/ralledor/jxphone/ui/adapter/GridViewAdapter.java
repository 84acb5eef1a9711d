/*
 * Lays out one grid cell per ticket of an order: passenger name, seat, phone, fare type with
 * price, insurance, and the change and refund buttons. getView fills a recycled ViewHolder, then
 * sets the refund button from the ticket's state string. It also tags that button with the Ticket
 * so the shared GridClickListener can act on it. Because cells are recycled, a button's look and
 * enabled state carry over until getView sets them again.
 */
package cn.ralledor.jxphone.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.bean.Ticket;
import cn.ralledor.jxphone.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class GridViewAdapter extends BaseAdapter
{
	private String passengerName;
	String orderNo;
	private String ticketTypeText;
	private ArrayList<Ticket> tickets;
	private View.OnClickListener refundClickListenersa = new GridClickListener(this);
	Orders orders;
	Context context;
	/**
	 * Nothing in this class sets it to true, so the change button is greyed out on each bind.
	 */
	private boolean changeAllowed = false;// 改签可用状态
	/**
	 * Checked before the ticket state, so a non-empty state overrides it for the refund button.
	 */
	private boolean refundAllowed = true;//退票可用状态

	/**
	 * 构造方法
	 */
	public GridViewAdapter(Context context, Orders orders) {
		super();
		this.context = context;
		this.orders = orders;
		this.tickets = orders.getTicket();
		this.orderNo=orders.getOrderno();
	}
	
	/**
	 * 格式化金额
	 */
	private String formatPrice(Double value){
		// Always gives two decimals; for example 3.5 gives 3.50.
		DecimalFormat df=new DecimalFormat("0.00");
		return df.format(value);
	}
	/**
	 * 按钮变为可用状态
	 */
	public void enableButton(TextView tv){
		// Restores the selector background and white text. In getView only a ticket state of "1"
		// calls this, and that is what re-enables a refund button that a recycled cell left grey.
		Drawable enable_blue_btn = context.getResources().getDrawable(R.drawable.tupiao_selector);
		tv.setBackgroundDrawable(enable_blue_btn);
		tv.setTextColor(context.getResources().getColor(R.color.white_color));
		tv.setEnabled(true);
	}
	
	/**
	 * 按钮变为灰色不可用状态
	 */
	@SuppressLint("ResourceAsColor")
	public void disableButton(TextView tv){
		tv.setBackgroundColor(context.getResources().getColor(R.color.text_gray2_color));
		tv.setTextColor(context.getResources().getColor(R.color.text_gray3_color));
		tv.setEnabled(false);
	}

	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		Ticket ticket = tickets.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.od_grid_item, null);
			holder = new ViewHolder();
			holder.tv_od_pname = (TextView) convertView.findViewById(R.id.tv_od_pname);// 乘车人姓名
			holder.tv_od_znum = (TextView) convertView.findViewById(R.id.tv_od_znum);// 座位号
			holder.tv_od_phonenum = (TextView) convertView.findViewById(R.id.tv_od_phonenum);// 电话
			holder.tv_od_ticketsort = (TextView) convertView.findViewById(R.id.tv_od_ticketsort);// 票种/票价
			holder.tv_od_insurence = (TextView) convertView.findViewById(R.id.tv_od_insurence);// 保险/保险价格
			holder.tv_od_gaiqian = (TextView) convertView.findViewById(R.id.tv_od_gaiqian);// 改签按钮

			holder.tv_od_tuipiao = (TextView) convertView.findViewById(R.id.tv_od_tuipiao);// 退票按钮

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 乘车人姓名
		passengerName = ticket.getUsername();
		holder.tv_od_pname.setText(passengerName);
		holder.tv_od_pname.getPaint().setFakeBoldText(true);
		// Seat type comes from the order, not the ticket; "0" and the text "null" both fall back
		// to "--", so seat 5 shows "-- 5号".
		if (!orders.getSeattype().equals("0") && !orders.getSeattype().equals("null")) {
			holder.tv_od_znum.setText(orders.getSeattype() + " " + ticket.getSeatno() + "号");
		} else {
			holder.tv_od_znum.setText("-- " + ticket.getSeatno() + "号");
		}
		holder.tv_od_phonenum.setText("手机   " + ticket.getPassengephone());
		// Only type "1" is named as full fare (全票); every other value shows "--" before the price.
		if (!TextUtils.isEmpty(ticket.getTickettypeval()) && ticket.getTickettypeval().equals("1")) {
			ticketTypeText = "全票";
		} else {
			ticketTypeText = "--";
		}
		holder.tv_od_ticketsort.setText(ticketTypeText + "  ¥" + ticket.getStationprice());
		String insurencePrice = "" + ticket.getPremium();
		// A premium that prints as "0.0" shows no insurance (无).
		if (insurencePrice.equals("0.0") ||TextUtils.isEmpty(insurencePrice)) {
			holder.tv_od_insurence.setText("保险   无");
		} else {
			holder.tv_od_insurence.setText("保险  ¥" + ticket.getPremium());
		}
		
		//如果退票状态不可用时候
		if(!refundAllowed){
			disableButton(holder.tv_od_tuipiao);
		}
		//如果改签状态不可用时候
		if(!changeAllowed){
			disableButton(holder.tv_od_gaiqian);
		}
		// The ticket rides on the view tag so the click listener knows which one was tapped.
		holder.tv_od_tuipiao.setTag(ticket);
		holder.tv_od_tuipiao.setOnClickListener(refundClickListenersa);
		String ticketState=ticket.getState();
		LogUtil.log(ticket.getSeatno()+"票的状态："+ticketState);
		// State "0" means refunded: a grey button labelled 已退. State "1" enables it as 退票, and any
		// other non-empty state greys it with the 退票 label. A null or empty state leaves the
		// button as set above.
		if(ticketState!=null&&(!ticketState.equals(""))){
			if(ticketState.equals("1")||ticketState.equals("0")){
				if(ticketState.equals("0")){
					disableButton(holder.tv_od_tuipiao);	
					holder.tv_od_tuipiao.setText("已退");
				}
				if(ticketState.equals("1")){
					enableButton(holder.tv_od_tuipiao);
					holder.tv_od_tuipiao.setText("退票");
				}
			}else{
				disableButton(holder.tv_od_tuipiao);
				holder.tv_od_tuipiao.setText("退票");
			}
		}
		return convertView;
	}

	/**
	 * 
	 * @Description  gridView ViewHolder
	 */
	static class ViewHolder {
			TextView tv_od_pname;// 乘车人姓名
			TextView tv_od_znum;// 座位号
			TextView tv_od_phonenum;// 电话
			TextView tv_od_ticketsort;// 票种/票价
			TextView tv_od_insurence;// 保险/保险价格
			TextView tv_od_gaiqian;// 改签按钮
			TextView tv_od_tuipiao;// 退票按钮
	}
}
