/*
 * Binds each OftenUse rider into a row of the add-rider screen, with a select checkbox, an
 * insurance checkbox and an edit area. Preference values read once in the constructor fix the
 * insurance price and whether insurance is forced. Checkbox changes write the flag and premium
 * fields back into the shared CoachState.oftenUseItems list by row position and report selections
 * to a RiderSelectListener, so that list must line up with this adapter's list. Tapping the edit
 * area opens UpdateRiderActivity for that row's position.
 */
package cn.ralledor.phone.coach.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.adapter.BaseListAdapter;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.ui.AddRiderActivity;
import cn.ralledor.phone.coach.order.ui.UpdateRiderActivity;
import cn.ralledor.phone.net.PreferencesStore;

import java.text.DecimalFormat;
import java.util.List;

public class AddRiderAdapter extends BaseListAdapter<AddRiderActivity.ViewHold, OftenUse> {

	/**
	 * Used for string lookups, including the no-insurance tip, and for starting the edit activity.
	 */
	private Context context;

	/**
	 * 已选中的常用乘车人个数
	 */
	private int selectedCount = 0;

	/**
	 * Each callback receives the row position, after that rider's flag in CoachState.oftenUseItems
	 * has already been set.
	 */
	public interface RiderSelectListener{
		void onRiderChecked(int ride);
		void onRiderUnchecked(int ride);
	}

	private RiderSelectListener selectListener;

	/**
	 * Must be set before rows bind, because the select listener calls it with no null check, and
	 * binding itself can fire that listener through setChecked.
	 */
	public void setSelectListener(RiderSelectListener selectListener) {
		this.selectListener = selectListener;
	}


	/**
	 * With the default "1" and a non-zero premium, bindView disables the select box and both
	 * premium count buttons.
	 */
	private String mustBuyInsurance;
	/**
	 * Kept as text; "0.00" or empty selects the no-premium branch in bindView.
	 */
	private String premiumPrice;
	
	private int pendingCount = 0;

	private String cardTypes = "";
	private String tipMessage = "";

	private int maxRiders;


	public AddRiderAdapter(Context context, int resId,
						   List<OftenUse> list,
						   Class<AddRiderActivity.ViewHold> holder,
						   View.OnClickListener occ,
						   PreferencesStore prefs, String cardtypes, String tipMessage) {

		super(context, resId, list, holder, occ);

		this.context = context;
		this.cardTypes = cardtypes;
		this.tipMessage =tipMessage;

		this.mustBuyInsurance = prefs.getString("mustbuyinsur", "1");
		// The stored value goes through parseInt, so a non-integer string throws
		// NumberFormatException and the adapter is never built; "5" is used when nothing is
		// stored.
		maxRiders = Integer.parseInt(prefs.getString(CoachParamKeys.maxPassengerKey, "5"));

		this.premiumPrice = prefs.getString("premium", "0.00");

		// Counts only the riders flagged "1" in the list as it was passed in.
		for (OftenUse often : list) {
			if ("1".equals(often.getFlag())){
				selectedCount++;
			}
		}

	}

	@Override
	public void bindView(final AddRiderActivity.ViewHold holder, final OftenUse use, final int position) {

		// These listeners are attached before the checked states are restored below, so setChecked
		// at the end of binding fires this one whenever the box changes, which updates CoachState
		// and notifies selectListener during binding.
		holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

				// This is a substring test on cardTypes, so a card type that appears anywhere in
				// that string passes; an empty cardTypes (no special certificate needed) lets every
				// rider pass. Other riders are unchecked and tipMessage is shown.
				if (TextUtils.isEmpty(cardTypes) || cardTypes.contains(use.getCardtype())){
					if (isChecked) {

						if (CoachState.oftenUseItems.size() > 0 && CoachState.oftenUseItems != null){
							// The position indexes CoachState.oftenUseItems directly, so that list
							// must hold the same riders in the same order as the adapter's list.
							CoachState.oftenUseItems.get(position).setFlag("1");
							selectListener.onRiderChecked(position);
						}
					} else {
						if (CoachState.oftenUseItems.size() > 0 && CoachState.oftenUseItems != null){
							CoachState.oftenUseItems.get(position).setFlag("0");
							selectListener.onRiderUnchecked(position);
						}
					}

				}else {
					// setChecked(false) re-enters this listener, where the same card test fails
					// again, so the rider's flag in CoachState stays unchanged.
					holder.cb_select.setChecked(false);
					MyApplication.showToast(tipMessage);
				}
				
				
				
			}
		});
		holder.cb_safe.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						
						
						if(isChecked)
						{
							// Checking sets both state and count to "1" and unchecking sets both
							// to "0"; the changed object is then stored back at the same position.
							use.setPremiumstate("1");
							use.setPremiumcount("1");

						}else
						{
							use.setPremiumstate("0");
							use.setPremiumcount("0");

						}
						CoachState.oftenUseItems.set(position,use);
					}
				});


		// Any state other than "1" or "0" leaves the box as it already was.
		if ("1".equals(use.getPremiumstate())){
			holder.cb_safe.setChecked(true);
		}else if ("0".equals(use.getPremiumstate())){
			holder.cb_safe.setChecked(false);
		}

		// Each bind sets the ticket type to "1", whatever it was before.
		use.setTickettype("1");
		// A missing field shows a dark label followed by a gray prompt to add it.
		if (null != use.getCardtypeval()) {
			holder.tv_card_id.setText(use.getCardtypeval() + "：" + use.getCardid());
		} else {
			holder.tv_card_id.setText(Html.fromHtml(String.format("<html><body> <font color=\"#27292b\">证件号：</font><font color=\"#BABABA\">%1$s</font></body></html>", "添加证件号")));
		}
		if (null != use.getName()){
			holder.tv_name.setText(use.getName());
		}else {
			holder.tv_name.setText(Html.fromHtml(String.format("<html><body> <font color=\"#27292b\">姓名：</font><font color=\"#BABABA\">%1$s</font></body></html>", "添加姓名")));
		}
		if (null != use.getMobile()){
			holder.tv_phone.setText(getFormattedText(R.string.tv_phone_s_,use.getMobile()));
		}else {
			holder.tv_phone.setText(Html.fromHtml(String.format("<html><body> <font color=\"#27292b\">手机号：</font><font color=\"#BABABA\">%1$s</font></body></html>", "添加手机号")));
		}
		// The premium area's view id becomes the row position.
		holder.ll_premium.setId(position);

		if ("1".equals(use.getFlag())) {
			holder.cb_select.setChecked(true);
		} else {
			holder.cb_select.setChecked(false);
		}

		holder.cb_select.setTag(position);
		
		
		// The test compares exact text, so "0" or "0.0" counts as priced and is formatted as 0.00
		// below. The premium state is reset here on every bind, after cb_safe was set from the old
		// state, so a box change lasts only until the row binds again.
		if(!"0.00".equals(premiumPrice) && !TextUtils.isEmpty(premiumPrice))
		{
			use.setPremiumcount("1");
			use.setPremiumstate("1");
			//必须购买保险时禁止修改选择和份数
			if("1".equals(mustBuyInsurance)){
				holder.cb_select.setEnabled(false);
				holder.btn_premium_add.setEnabled(false);
				holder.btn_premium_reduce.setEnabled(false);
			}
			holder.tv_premium_num.setText("1");

			DecimalFormat df = new DecimalFormat("0.00");
			// For example, a stored "12.5" is shown as 12.50; a non-numeric value makes
			// Float.valueOf throw NumberFormatException.
			String disPremium = df.format(Float.valueOf(premiumPrice));
			holder.tv_premium.setText(Html.fromHtml(String.format("<html><body>交通险意外险:<font color=\"#F00105\">¥%1$s</font> <font color=\"#5b5b5b\">/份</font>&#160;&#160;</body></html>", disPremium)));
		}else
		{
			use.setPremiumcount("0");
			use.setPremiumstate("0");

			// Without a premium, an order status of "0" hides the insurance box and shows a tip;
			// any other status shows a price of 0.00.
			if ("0".equals(CoachState.orderStatus)){
				holder.tv_premium.setText(context.getString(R.string.station_nobaoxian_tip));
				holder.cb_safe.setVisibility(View.GONE);
			}else {
				holder.tv_premium.setText(Html.fromHtml(String.format("<html><body>交通险意外险:<font color=\"#F00105\">¥%1$s</font> <font color=\"#5b5b5b\">/份</font>&#160;&#160;</body></html>", "0.00")));

			}
		}
		

		holder.rl_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, UpdateRiderActivity.class);
				// The extras carry a source tag, the rider's card type and the row position.
				intent.putExtra("from", "AddRiderAdppter");
				intent.putExtra("cardtypeid", use.getCardtype());
				intent.putExtra("rider", position);
				context.startActivity(intent);
			}
		});
	}


	/**
	 * The resource string is the format pattern, and value is its first argument.
	 */
	private String getFormattedText(int resId, String value) {
		return String.format(context.getString(resId), value);
	}

}
