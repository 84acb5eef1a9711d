/*
 * Base for payment pages. On attach it takes the host activity and its shared payData, so
 * subclasses can read both from onCreateView onward.
 */
package com.talrinor.wepay.app.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.talrinor.wepay.kuang.ui.WePayActivity;

/**
 * 付款页面：activity为宿主WePayActivity，uiData为各页面共用的付款数据
 */
public class BaseFragment extends Fragment {
    public WePayActivity activity;
    public Object uiData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any activity that is not
        // WePayActivity.
        activity = (WePayActivity) context;
        uiData = activity.payData;
    }
}
