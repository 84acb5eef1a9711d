/*
 * Fills an about screen with the app's display version and with a text built from a string
 * resource and the API host name.
 */
package cn.ralledor.phone.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.config.CoachUrls;

public class AboutBus365Activity extends BaseActivity {
    private TextView more_aboutbus365_version, more_aboutbus365_detail;
    private ScrollView sclv;

    @Override
    public void init() {
        setTitleBarIcons("", R.drawable.back, 0);
        sclv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(),
                    0);
            // Concatenating with "" turns a null versionName into the text "null" rather than
            // throwing.
            String version = info.versionName + "";
            // Any version code of 9999 or more is shown as Beta instead of the version name.
            if (info.versionCode >= 9999) {
                version = "Beta";
            }
            more_aboutbus365_version.setText("示例出行平台" + "\n\n" + "版本:" + version);
            String domain = CoachUrls.apiHost.replace("http://", "").replace("/", "");
            more_aboutbus365_detail.setText(formatString(R.string.aboutbus365, new Object[]{domain}));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListenerAction(View v) {

    }

}
