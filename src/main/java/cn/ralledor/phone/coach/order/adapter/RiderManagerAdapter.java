/*
 * Binds each OftenUse rider into a row of the rider management list, showing card, name and phone,
 * and falling back to a bare label when a field is null or empty.
 */
package cn.ralledor.phone.coach.order.adapter;

import android.content.Context;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.BaseListAdapter;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.user.ui.RiderManagerActivity;

import java.util.List;

public class RiderManagerAdapter extends BaseListAdapter<RiderManagerActivity.ViewHolder, OftenUse> {

    public RiderManagerAdapter(Context context, int resId, List<OftenUse> list,
            Class<RiderManagerActivity.ViewHolder> holder, View.OnClickListener occ) {
        super(context, resId, list, holder, occ);
    }

    @Override
    protected void bindView(RiderManagerActivity.ViewHolder holder, OftenUse data, int position) {
        // The tag holds the rider object itself, so a delete handler can act on it without a
        // position lookup.
        holder.btn_del.setTag(data);
        // Only the card id is tested, so a null card type value prints as "null" before the id.
        if (data.getCardid() != null && !"".equals(data.getCardid())) {
            holder.tv_card.setText(data.getCardtypeval() + "："+ data.getCardid());
        } else {
            holder.tv_card.setText("身份证号：");
        }
        if (data.getName() != null && !"".equals(data.getName())) {
            holder.tv_name.setText(data.getName());
        } else {
            holder.tv_name.setText("姓    名：");
        }
        // Fake bold is applied on every bind.
        holder.tv_name.getPaint().setFakeBoldText(true);

        if (data.getMobile() != null && !"".equals(data.getMobile())) {
            // formatString comes from BaseListAdapter.
            holder.tv_phone.setText(formatString(R.string.tv_phone_, data.getMobile()));
        } else {
            holder.tv_phone.setText("手机号码：");
        }

    }

}
