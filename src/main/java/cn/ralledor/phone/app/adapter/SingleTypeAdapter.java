/*
 * Shows each item of an internal list as text in one TextView of a single row layout. addData
 * appends to that list and clearData empties it, and both redraw the list.
 */
package cn.ralledor.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一类型的列表适配器：每行用同一个布局，在指定的TextView中显示数据的文字
 */
public class SingleTypeAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layoutRes;
	private final int textViewId;
	/**
	 * Owned by the adapter: addData copies the items in, so later changes to the caller's list do
	 * not show up.
	 */
	private final List<T> data = new ArrayList<T>();

	public SingleTypeAdapter(Context context, int layoutRes, int textViewId) {
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.textViewId = textViewId;
	}

	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	public void addData(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
		((TextView) view.findViewById(textViewId)).setText(String.valueOf(data.get(position)));
		return view;
	}
}
