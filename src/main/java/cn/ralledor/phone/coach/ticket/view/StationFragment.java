/*
 * Lists the bus stations that the previous screen stored as the activity message, with a line
 * giving their count, and on a tap stores the chosen station as the new message and replaces
 * itself with StationDetailsFragment.
 */
package cn.ralledor.phone.coach.ticket.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.view.BaseFragment;
import cn.ralledor.phone.coach.ticket.adapter.StationAdapter;
import cn.ralledor.phone.coach.ticket.bean.Citys;

import java.util.ArrayList;

/**
 * 客运站列表
 */
public class StationFragment extends BaseFragment {
    private TextView tv_num;
    private ListView lv_data;
    private ArrayList<Citys> citys;
    private StationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the list must be stored in the activity before this fragment is
        // created; the cast expects an ArrayList of Citys.
        citys = (ArrayList<Citys>) activity.getMsg();
    }

    @Override
    protected void initData() {
        activity.setTitle("客运站列表");
        tv_num.setText("查询到" + citys.size() + "个车站");
        adapter = new StationAdapter(activity, R.layout.stationfragment_item, citys, ViewHolder.class, null);
        lv_data.setAdapter(adapter);
        lv_data.setOnItemClickListener(listener);

    }

    /**
     * Looks the tapped row up through the adapter by position and hands that station to the
     * details screen.
     */
    private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
           Citys citys_item= (Citys) adapter.getItem(i);
            // Must happen before the replace: StationDetailsFragment.initData reads this item back
            // through getMsg.
            activity.setMsg(citys_item,0);
            replaceFragment(new StationDetailsFragment(), true, R.anim.fragment_up_in, R.anim.fragment_up_out);
        }
    };

    @Override
    public void onClick(View view) {

    }


    public static class ViewHolder {
        public TextView tv_station_name;
        public TextView tv_station_address;
        public TextView tv_station_phone;

    }
}
