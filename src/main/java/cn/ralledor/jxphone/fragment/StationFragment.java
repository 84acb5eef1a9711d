/*
 * Shows a list of bus stations with a count line above it. onCreate takes the list from the
 * activity, and loadData later binds it to the ListView through CommonListAdapter. Row clicks go
 * to an ItemClickListener built with this fragment.
 */
package cn.ralledor.jxphone.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Citys;
import cn.ralledor.jxphone.ui.adapter.CommonListAdapter;

import java.util.ArrayList;

/**
 * @ClassName: StationFragment
 * @Description: 车站列表
 * 
 */
public class StationFragment extends BaseFragment {

	private TextView tv_num;
	private ArrayList<Citys> citys;
	CommonListAdapter adapter;
	private ListView lv_data;
	private AdapterView.OnItemClickListener listener = new ItemClickListener(this);

	@Override
	protected void loadData() {
		activity.setTitle("客运站列表");
		// Three stations, for example, give "查询到3个车站".
		String str = "查询到" + citys.size() + "个车站";
		tv_num.setText(str);
		// 把要显示的列表绑定到适配器
		adapter = new CommonListAdapter(activity, R.layout.view_palne_list_item, citys, ViewHolder.class,
				null);
		lv_data.setAdapter(adapter);
		lv_data.setOnItemClickListener(listener);// 绑定列表项点击监听
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before loadData uses it; a null list would fail at citys.size().
		citys = (ArrayList<Citys>) activity.getData();
	}

	public static class ViewHolder {
		public TextView tv_station_name, tv_station_address, tv_station_phone;// 视图变量
	}

	@Override
	public void onClick(View v) {
	}
}
