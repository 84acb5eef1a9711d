/*
 * Binds rows whose data are string maps, showing the value under from[i] in the view with id
 * to[i], all through the framework's SimpleAdapter.
 */
package cn.ralledor.phone.app.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 以Map为行数据的列表适配器：from中的键依次绑定到to中的控件，getItem返回该行的Map
 */
public class MapListAdapter extends SimpleAdapter {

	public MapListAdapter(Context context, List<Map<String, String>> data, int layoutResId,
			String[] from, int[] to) {
		super(context, data, layoutResId, from, to);
	}
}
