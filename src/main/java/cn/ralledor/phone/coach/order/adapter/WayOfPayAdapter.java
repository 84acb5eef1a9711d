/*
 * Binds each WayOfPay into a payment option row: its name, plus an icon and a bottom tip chosen by
 * the code from getPaytradename. An activity tip with the item's description appears only when the
 * item's gateway color is present and differs from "0x999999". Both branches give the bottom line
 * the same gray and use the same code-to-icon mapping; they differ only in the activity tip. Tip
 * texts come from R.array.paylistTips, loaded once in the constructor.
 */
package cn.ralledor.phone.coach.order.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.BaseListAdapter;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.coach.order.ui.OrderPaySelectedActivity;

import java.util.List;

public class WayOfPayAdapter extends BaseListAdapter<OrderPaySelectedActivity.ViewHolder, WayOfPay> {

    /**
     * Indices 0 to 4 are read, so the array needs at least five entries, otherwise a matching code
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] tipTexts;
    /**
     * These fields are final with constant values, which lets them serve as case labels; without
     * final the switch statements would not compile. Codes 2 and 5 share an icon and tip index 1.
     */
    private final int typeAlipay = 1;
    private final int typeUnionPay = 2;
    private final int typeUnionPayAlt = 5;
    private final int typeWechat = 6;
    private final int typeJd = 9;
    private final int typeYzf = 10;

    public WayOfPayAdapter(Context context, int resId, List<WayOfPay> list,
            Class<OrderPaySelectedActivity.ViewHolder> h, View.OnClickListener occ) {
        super(context, resId, list, h, occ);
        tipTexts = context.getResources().getStringArray(R.array.paylistTips);

    }

    /**
     * Stored with a 0x prefix and rewritten to "#999999" before Color.parseColor, which needs the
     * # form.
     */
    private String defaultTextColor = "0x999999";


    @Override
    protected void bindView(OrderPaySelectedActivity.ViewHolder holder,
            WayOfPay data, int position) {
        holder.tv_head_paytype.setText(data.getName());
        String color = data.getGetwaycolor();
        // The comparison is on exact text, so "#999999" or "0X999999" counts as different and
        // shows the tip.
        if (!StringUtils.isEmpty(color) && !color.equals(defaultTextColor)) {
            holder.tv_activite_tip.setVisibility(View.VISIBLE);
            holder.tv_activite_tip.setText(data.getGetwaydecription());
            ColorStateList state = null;
            // The bottom text takes the default gray, not the item's color; a parse failure is
            // printed and the text color is left unchanged.
            try {
                state = ColorStateList.valueOf(Color.parseColor(
                        defaultTextColor.replaceAll("0x", "#")));
                holder.tv_bottom_paytype.setTextColor(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A code matching no case leaves the icon and bottom text as the holder already had
            // them.
            switch (data.getPaytradename()) {
                case typeAlipay:
                    holder.iv_left_paytype.setImageResource(R.drawable.zfb_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[0]);
                    break;
                case typeUnionPay:
                    holder.iv_left_paytype.setImageResource(R.drawable.yl_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[1]);
                    break;
                case typeUnionPayAlt:
                    holder.iv_left_paytype.setImageResource(R.drawable.yl_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[1]);
                    break;
                case typeWechat:
                    holder.iv_left_paytype.setImageResource(R.drawable.wx_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[2]);
                    break;
                case typeJd:
                    holder.iv_left_paytype.setImageResource(R.drawable.jd_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[3]);
                    break;

                case typeYzf:
                    holder.iv_left_paytype.setImageResource(R.drawable.yzf_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[4]);
                    break;
                default:
                    break;
            }
        } else {
            // No usable gateway color: the activity tip is hidden, and the icon and tip mapping is
            // the same as above.
            holder.tv_activite_tip.setVisibility(View.GONE);
            ColorStateList state = null;
            try {
                state = ColorStateList.valueOf(Color.parseColor(
                        defaultTextColor.replaceAll("0x", "#")));
                holder.tv_bottom_paytype.setTextColor(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (data.getPaytradename()) {
                case typeAlipay:
                    holder.iv_left_paytype.setImageResource(R.drawable.zfb_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[0]);
                    break;
                case typeUnionPay:
                    holder.iv_left_paytype.setImageResource(R.drawable.yl_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[1]);
                    break;
                case typeUnionPayAlt:
                    holder.iv_left_paytype.setImageResource(R.drawable.yl_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[1]);
                    break;
                case typeWechat:
                    holder.iv_left_paytype.setImageResource(R.drawable.wx_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[2]);
                    break;
                case typeJd:
                    holder.iv_left_paytype.setImageResource(R.drawable.jd_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[3]);
                    break;

                case typeYzf:
                    holder.iv_left_paytype.setImageResource(R.drawable.yzf_pays);
                    holder.tv_bottom_paytype.setText(tipTexts[4]);
                    break;
                default:
                    break;
            }
        }
    }
}
