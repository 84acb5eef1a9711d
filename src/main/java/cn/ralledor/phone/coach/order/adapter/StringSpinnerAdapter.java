/*
 * Spinner adapter over a String array using the platform's simple spinner layouts; the closed view
 * shows the chosen item at 16sp in bold with a small left inset, and each dropdown row shows its
 * item at 22sp, both in black.
 */
package cn.ralledor.phone.coach.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class StringSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * The same array goes to the superclass; both view methods read it directly by position.
     */
    private String[] items;


    public StringSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when none is offered for reuse, and the text and style are
        // applied again on every call, so a reused view never keeps an old item.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        // setTextSize(float) takes sp units.
        tv.setTextSize(22.0F);
        tv.setTextColor(Color.BLACK);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        // The 5 passed to setPadding is in pixels, not dp.
        tv.setPadding(5, 0, 0, 0);
        tv.setTextSize(16.0F);
        tv.setTextColor(Color.BLACK);
        tv.getPaint().setFakeBoldText(true);
        return convertView;
    }
}
