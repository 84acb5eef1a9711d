/*
 * Page for a failed signing step. It shows signFailMessage from the shared PayData's payInfo.
 * Confirming acts like the back key: it pops the back stack, or closes the payment when the stack
 * is empty.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.ui.BaseFragment;

/**
 * 签约失败：显示服务器的说明，确定后返回上一页
 */
public final class SignFailFragment extends BaseFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.wepay_fragment_signfail, container, false);
        ((TextView) view.findViewById(R.id.wepay_txt_signfail)).setText(((PayData) uiData).payInfo.processResDto.signFailMessage);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        return view;
    }
}
