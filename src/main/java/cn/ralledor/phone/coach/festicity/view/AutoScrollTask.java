/*
 * Keeps a ListView scrolling without end. The constructor installs an adapter that reports
 * Integer.MAX_VALUE rows and wraps positions back onto the supplied items. Each time a Timer fires
 * run(), a message goes to the handler, which moves the list by scrollStep pixels. The Timer
 * thread never touches the view; the handler does the scroll on the thread whose looper it was
 * bound to when the task was built.
 */
package cn.ralledor.phone.coach.festicity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.festicity.bean.Laureates;

import java.util.List;
import java.util.TimerTask;

/**
 * 自动滚动任务类
 */
public class AutoScrollTask<T> extends TimerTask {

    private ListView listView;
    /**
     * Pixels moved per tick. With smoothScrollBy's zero duration each tick jumps this far, so the
     * visible speed comes from this value together with the timer period.
     */
    private int     scrollStep = 2;
    private Context context;
    private List<T> items;

    public AutoScrollTask(List<T> items, ListView listView, Context context) {
        this.listView = listView;
        this.context = context;
        this.items = items;
        // The adapter is attached here, once, so rows are visible before the first tick arrives.
        listView.setAdapter(new SponsorAdapter(items));
    }

    /**
     * Built with no looper argument, the handler binds to the looper of the thread that constructs
     * the task, so build the task on the UI thread for the scroll to run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            listView.smoothScrollBy(scrollStep, 0); // 参数表示每次滚动像素
        }
    };

    public void run() {
        // Runs on the Timer's thread and only sends a message; all view work is left to the
        // handler.
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    private class SponsorAdapter extends BaseAdapter {
        private List<T> items;

        public SponsorAdapter(List<T> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A near-unbounded count keeps the list scrolling; getView folds every position back
            // into the items.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sponser_item, null);
            }
            TextView sponsor_name = (TextView) convertView.findViewById(R.id.sponsor_name);
            TextView sponsor_info = (TextView) convertView.findViewById(R.id.sponsor_info);

            // With a null or empty list, every row shows the same fixed sample text instead.
            if (items != null && items.size() > 0) {
                if (items.get(0) instanceof Laureates) {
                    List<Laureates> laureates_items = (List<Laureates>) items;

                    // The direct lookup works for the first items.size() rows. Past that, get
                    // throws and the catch wraps the index. With 3 winners, row 7 shows entry 7 %
                    // 3 = 1.
                    try {
                        sponsor_name.setText(((Laureates) laureates_items.get(position)).username
                                + "用户");
                        sponsor_info.setText("摇中了"
                                + ((Laureates) laureates_items.get(position)).strategyname);
                    } catch (Exception e) {
                        sponsor_name.setText(((Laureates) laureates_items.get(position
                                % laureates_items.size())).username + "用户");
                        sponsor_info.setText("摇中了"
                                + ((Laureates) laureates_items.get(position
                                        % laureates_items.size())).strategyname);
                    }

                }
            } else {
                sponsor_name.setText("155****1234" + "用户" + "  ");
                sponsor_info.setText("摇中了一等奖");
            }
            return convertView;
        }

        public long getItemId(int position) {
            return position;
        }
    }
}
