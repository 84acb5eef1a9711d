/*
 * Bare Activity whose onCreate only forwards to the superclass, setting no content view and
 * touching none of its fields.
 */
package cn.ralledor.jxphone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class PushMessageActivity extends  Activity{
	private Button btn_top_negative;
	private TextView tv_page_name;
	private TextView tv_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
