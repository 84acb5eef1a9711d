/*
 * Feeds a list view with route rows. Each row shows start and end names, a minimum price split
 * into integer and fractional parts, a business name and an icon chosen from the business code.
 * The constructor fixes the backing list, getCount and getItem read it by position, and getView
 * inflates or recycles a row and fills it from the item at that position.
 */
package cn.ralledor.phone.specialline.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.bean.HappyGoingResult;

import java.util.ArrayList;
import java.util.List;

public class HomeLineAdapter extends BaseAdapter {

    /**
     * Never null after construction. getCount, getItem and getView all index into it without
     * checks, so positions must lie in 0..size-1.
     */
    private List<HappyGoingResult> items;

    private final LayoutInflater inflater;
    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null list
     * is kept by reference, not copied, so later changes to it reach the adapter.
     */
    public HomeLineAdapter(Context context,List<HappyGoingResult> items,int fromWhere) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<HappyGoingResult>();
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a fresh holder attached as its tag, and a recycled row reuses the holder
        // set on it earlier; the lookups below refill the holder either way.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.specialline_home_item,null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.special_home_roundimageview = (ImageView)convertView.findViewById(R.id.iv_recommand_business);
        holder.tv_recommand_business = (TextView)convertView.findViewById(R.id.tv_recommand_business);
        holder.tv_speciallinehome_from = (TextView) convertView.findViewById(R.id.tv_speciallinehome_from);
        holder.tv_speciallinehome_to = (TextView) convertView.findViewById(R.id.tv_speciallinehome_to);
        holder.tv_speciallinehome_price = (TextView) convertView.findViewById(R.id.tv_speciallinehome_price);
        holder.lingling= (TextView) convertView.findViewById(R.id.lingling);
        holder.tv_speciallinehome_km = (TextView) convertView.findViewById(R.id.tv_speciallinehome_km);
        holder.tv_speciallinehome_time = (TextView) convertView.findViewById(R.id.tv_speciallinehome_time);

        HappyGoingResult result=items.get(position);
        holder.tv_speciallinehome_from.setText(result.getShowstartname());
        holder.tv_speciallinehome_to.setText(result.getShowendname());
        // minPrice must not be null, since contains is called on it directly.
        String minPrice  = result.getMinprice();
        // 整数部分与小数部分分开显示
        if(minPrice.contains(".")){
            // The string is split at the first dot and the dot stays with the fraction, so "12.50"
            // gives "12" for the price view and ".50" for the small view.
            String price = minPrice.substring(0,minPrice.indexOf("."));
            String jiao = minPrice.substring(minPrice.indexOf("."));
            holder.tv_speciallinehome_price.setText(CommonUtils.nullToEmpty(price));
            holder.lingling.setText(CommonUtils.nullToEmpty(jiao));
        }else {
            holder.tv_speciallinehome_price.setText(CommonUtils.nullToEmpty(minPrice));
            // The fraction view is cleared because a recycled row may still show the previous
            // item's fraction.
            holder.lingling.setText("");
        }
        holder.tv_recommand_business.setText(result.getBusinessname());

        //以下为推荐商户的标志显示…
        if("".equals(result.getBusinesscode())){
            holder.special_home_roundimageview.setImageResource(R.drawable.coach_recommend_yc);
        }else if("".equals(result.getBusinesscode())){
            holder.special_home_roundimageview.setImageResource(R.drawable.coach_recommend_jdbs);
        }else if("".equals(result.getBusinesscode())){
            holder.special_home_roundimageview.setImageResource(R.drawable.coach_recommend_xybs);
        }else{
            holder.special_home_roundimageview.setImageResource(R.drawable.coach_recommend_jcbs);
        }

        return convertView;
    }

    /**
     * Caches a row's child views. It is stored on the row as its tag, and getView reassigns all
     * its fields on every call.
     */
    class ViewHolder{
        ImageView special_home_roundimageview;
        TextView tv_recommand_business;
        TextView tv_speciallinehome_from;
        TextView tv_speciallinehome_to;
        TextView tv_speciallinehome_price;
        TextView lingling;
        TextView tv_speciallinehome_km;
        TextView tv_speciallinehome_time;

    }

}
