/*
 * Searches coach stations by keyword and shows the matches as a list and in fragments stacked over
 * the screen. Every text change runs a quick search with page size 10 that refills the list. The
 * query button runs a full search with page size 100, shows a loading dialog and, on results,
 * opens StationFragment. Tapping a list row opens StationDetailsFragment. Data reaches the
 * fragments through setMsg, and the title-left button pops the fragments one by one before
 * leaving.
 */
package cn.ralledor.phone.coach.ticket.ui;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.adapter.SingleTypeAdapter;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.BaseFragment;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.ticket.bean.Citys;
import cn.ralledor.phone.coach.ticket.query.CitysQuery;
import cn.ralledor.phone.coach.ticket.view.StationDetailsFragment;
import cn.ralledor.phone.coach.ticket.view.StationFragment;

import com.ta.a.b;

import java.util.ArrayList;

public class StationActivity extends BaseActivity implements TextWatcher {

    private EditText et_input;
    @b private TextView tv_query;
    private ListView lv_data;
    private SingleTypeAdapter<Citys> adapter;
    private CitysQuery server;
    private LoadingDialogHelper dialog;
    @b private TextView title_left;
    /**
     * Ignores taps less than 800 ms after the last accepted one; lastClickTime only moves on
     * accepted taps, so after a tap at t a tap at t+500 ms is dropped and one at t+900 ms is
     * taken.
     */
    private OnItemClickListener listener = new OnItemClickListener() {
        long lastClickTime = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long time = System.currentTimeMillis();
            if (time - lastClickTime > 800) {
                Citys citys = (Citys) adapter.getItem(position);
                setMsg(citys, 0);
                showFragment(new StationDetailsFragment());
                lastClickTime = time;
            }
        }
    };

    @Override
    public void init() {
        setTitleBarIcons(getString(R.string.title_search_station), R.drawable.back, 0);
        et_input.addTextChangedListener(this);
        adapter = new SingleTypeAdapter<Citys>(getBaseContext(), R.layout.simple_station, R.id.tv_item);
        lv_data.setAdapter(adapter);
        lv_data.setOnItemClickListener(listener);
        server = new CitysQuery();
        // The dialog is tied to the query object so that it can follow that object's requests.
        dialog = new LoadingDialogHelper(this, server);
    }

    @Override
    public void setListenerAction(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onLeftButtonClick(null);
                break;
            // Hiding the keyboard fails when nothing has focus; that exception is swallowed and
            // the search still runs with the untrimmed input text.
            case R.id.tv_query:
                try {//不可获取当前焦点
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                }catch (Exception e){}
                search(et_input.getText().toString(), false);
                break;

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke starts a quick search with page size 10.
        search(s.toString(),true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The page size marks the mode: 10 for quick, 100 for full, and only sizes above 30 show or
     * dismiss the loading dialog. Quick results replace the list contents. Full results leave the
     * list unchanged and open a fragment; an empty full search shows a toast and clears the list.
     * Error strings are shown only for full searches.
     */
    private void search(String key, final boolean quickSearch) {
        final int pageSize = quickSearch ? 10 : 100;
        server.searchCitys("",key.toString(), pageSize, new TypedHandler<ArrayList<Citys>>() {
            @Override
            protected void onResult(ArrayList<Citys> value) {
                if (value != null && value.size() != 0) {
                    if (quickSearch) {
                        adapter.clearData();
                        adapter.addData(value);
                    } else {
                        setMsg(value, 0);
                        showFragment(new StationFragment());
                    }
                } else {
                    if (!quickSearch)
                        MyApplication.showToast("没有查到客运站信息");
                    adapter.clearData();
                }
            }

            @Override
            protected void onStringResult(String result) {
                if (!quickSearch) {
                    MyApplication.showToast(result);
                }
            }

            @Override
            protected void onDataMessage(String STATUS_END) {
                if (pageSize > 30) {
                    try {
                        dialog.dismiss(STATUS_END);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            protected void onStatusMessage(String STATUS_START) {
                if (pageSize > 30)
                    dialog.show(STATUS_START);
            }

            @Override
            protected void onOtherMessage(Message msg) {

            }
        });
    }

    /**
     * Makes the back button visible and adds the fragment over fl_station with slide animations.
     * Adding it to the back stack lets onLeftButtonClick pop it.
     */
    private void showFragment(BaseFragment f) {
        title_left.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_up_in, R.anim.fragment_up_out,
                R.anim.fragment_up_in, R.anim.fragment_up_out);
        fragmentTransaction.add(R.id.fl_station, f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void onLeftButtonClick(TextView view) {
        // With no fragment open it falls back to the default action. With one open it hides the
        // button and restores the title, then falls through to pop. With two open it only pops.
        // Deeper stacks are left alone.
        int index = getSupportFragmentManager()
                .getBackStackEntryCount();
        switch (index){
            case 0:
                super.onLeftButtonClick(view);
                break;
            case 1:
                title_left.setVisibility(View.GONE);
                setTitle(getString(R.string.title_search_station));
            case 2:
                getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
