/*
 * Binds one Citys entry to a station row, showing its address, station name and hotline.
 */
package cn.ralledor.phone.coach.ticket.adapter;

import android.content.Context;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.BaseListAdapter;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.coach.ticket.bean.Citys;
import cn.ralledor.phone.coach.ticket.view.StationFragment;

import java.util.List;

public class StationAdapter extends BaseListAdapter<StationFragment.ViewHolder, Citys> {
    public StationAdapter(Context context,
                             int layoutResId, List<Citys> list,
                             Class<StationFragment.ViewHolder> clazz, View.OnClickListener listeners) {
        super(context, layoutResId, list, clazz, listeners);
    }

    @Override
    protected void bindView(StationFragment.ViewHolder holder, Citys obz, int position) {
        String str=obz.getAddress();
        holder.tv_station_address.setText(str);
        holder.tv_station_name.setText( obz.getBusname());
        String hotline= obz.getStationhotline();
        // A hotline that StringUtils.isEmpty reports as empty is replaced by a notice text, so the
        // formatted line always has a value to show.
        if(StringUtils.isEmpty(hotline)){
            hotline="暂无客运站电话";
        }
        // The hotline or notice fills the R.string.tv_hotline_ format string; it appears only
        // where that resource has a format specifier.
        holder.tv_station_phone.setText(String.format(context.getString(R.string.tv_hotline_),hotline));
    }

  }
