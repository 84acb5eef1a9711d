/*
 * Builds the about screen. It sets the title bar and picks a logo drawable: logo.png from the
 * app's private files directory when ValidateUtils reports one, otherwise a bundled resource. It
 * then scales the logo and shows it left of the version text.
 */
package cn.ralledor.jxphone.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.data.ConfigStore;
import cn.ralledor.jxphone.util.ValidateUtils;

public class AboutBus365Activity extends BaseActivity {
	private TextView more_aboutbus365_version;
	private Drawable logo;
	private ConfigStore preferenceHandle;

	@Override
	public void setListenerAction(View v) {

	}

	@Override
	public void initViews() {

		preferenceHandle = MyApplication.getDbHelper();
        setTitleWithButtons("关于我们", R.drawable.button_backright,
                R.drawable.back_icon);
	
		// The outer try exists for getPackageInfo, whose lookup of this package can throw
		// NameNotFoundException; the displayed version text comes from ValidateUtils instead.
		try {
			String versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			// 给logo设置大小
			if (ValidateUtils.hasLogoFile(getApplicationContext())) {
				String filePath = getApplicationContext().getFilesDir()
						.getPath();
				// The path is built from the app-internal files directory, so the logo is read
				// only from private storage.
				String fileName = filePath + "/logo.png";
				try {
					Bitmap image = BitmapFactory.decodeFile(fileName);
					logo = new BitmapDrawable(image);
					// Bounds are twice the bitmap's pixel size, so a 60x30 image is drawn at
					// 120x60; setCompoundDrawables draws using these bounds.
					logo.setBounds(0, 0, image.getWidth() * 2,
							image.getHeight() * 2);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				logo = getResources().getDrawable(R.drawable.orange);
				// The bundled fallback is drawn at two thirds of its intrinsic size with integer
				// division, so 90x45 becomes 60x30.
				logo.setBounds(0, 0, logo.getIntrinsicWidth() * 2 / 3,
						logo.getIntrinsicHeight() * 2 / 3);
			}
			// 设置左图标
			more_aboutbus365_version.setCompoundDrawables(logo, null, null, null);
			more_aboutbus365_version
					.setText(ValidateUtils.getVersionText(getApplicationContext()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
