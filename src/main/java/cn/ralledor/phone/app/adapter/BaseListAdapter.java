/*
 * Inflates one row layout for each new list row, builds a holder of type H for it by reflection
 * and caches that holder in the row's tag. Recycled rows skip both steps and reuse the cached
 * holder. Each call to getView then hands holder, item and position to the subclass's bindView.
 * The list can be swapped with setData or emptied with clearData, and both refresh the list view.
 */
package cn.ralledor.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ta.a.b;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 列表适配器基类：每行用同一个布局，行的ViewHolder(H)的每个View字段按字段名找到同名ID的控件，
 * 带{@link b}注解的字段设置点击监听，ViewHolder保存在行的tag中，再交给{@link #bindView}绑定数据(T)
 */
public abstract class BaseListAdapter<H, T> extends BaseAdapter {

	protected Context context;
	private final LayoutInflater inflater;
	private final int layoutResId;
	/**
	 * May be null. getCount then reports zero rows, so the list view never asks getItem for a row.
	 */
	private List<T> list;
	private final Class<H> holderClass;
	private final View.OnClickListener listener;

	public BaseListAdapter(Context context, int layoutResId, List<T> list, Class<H> holderClass,
			View.OnClickListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.list = list;
		this.holderClass = holderClass;
		this.listener = listener;
	}

	protected abstract void bindView(H holder, T item, int position);

	protected String formatString(int resId, Object... args) {
		return String.format(context.getString(resId), args);
	}

	public void setData(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list object held here, which is the one passed to the constructor or setData, so
	 * the caller's list is emptied as well.
	 */
	public void clearData() {
		if (list != null) {
			list.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			// The tag was set when this row was first inflated, so it holds the holder built for
			// this layout.
			holder = (H) convertView.getTag();
		}
		bindView(holder, getItem(position), position);
		return convertView;
	}

	private H createHolder(View row) {
		try {
			H holder = holderClass.newInstance();
			// Each View-typed field is matched by its name to an id in the app package. A field
			// named title gets the row's view with id title, or null when the row has no such
			// view. Fields carrying the b annotation also get the shared click listener.
			for (Field field : holderClass.getDeclaredFields()) {
				if (View.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
					View v = row.findViewById(id);
					field.set(holder, v);
					if (v != null && listener != null && field.isAnnotationPresent(b.class)) {
						v.setOnClickListener(listener);
					}
				}
			}
			return holder;
		} catch (Exception e) {
			// Any reflection failure ends up here as an unchecked exception, including a holder
			// class without an accessible no-argument constructor.
			throw new IllegalStateException(e);
		}
	}
}
