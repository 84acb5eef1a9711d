/*
 * Holds one passenger row's views, including the selection box, edit area, premium section with
 * add and reduce buttons, and text fields, so PassengerAdapter can reuse them per row.
 */
package cn.ralledor.jxphone.ui;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.a.b;

public class AddRiderActivity$ViewHold {
    public CheckBox cb_select;
    public RelativeLayout rl_edit;
    public LinearLayout ll_premium;
    @b
    public Button btn_premium_add;
    @b
    public Button btn_premium_reduce;
    public TextView tv_name, tv_type, tv_card_id, tv_phone, tv_premium, tv_premium_num;
}
