/*
 * Settings screen that checks for a newer app version, downloads and installs it, clears stored
 * settings, and saves an on/off preference. A tap on tv_checkupdate reads the installed version
 * and asks VersionServer; the ResponseHandler either reports no update or calls showUpdateDialog.
 * Pressing upgrade starts a Downloader on TaskExecutor, whose progress and result arrive as
 * messages in updateHandler. The handler moves the file to external storage and passes it to
 * installApk, which installs only when the package name and signatures match the running app. The
 * fields updateTag, showDialog and startTime carry state between these steps.
 */
package cn.ralledor.jxphone.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.UpdataInfo;
import cn.ralledor.jxphone.config.AppPaths;
import cn.ralledor.jxphone.db.ConfigStore;
import cn.ralledor.jxphone.download.Downloader;
import cn.ralledor.jxphone.server.VersionServer;
import cn.ralledor.jxphone.ui.handler.ResponseHandler;
import cn.ralledor.jxphone.util.JsonUtils;
import cn.ralledor.jxphone.util.TaskExecutor;
import cn.ralledor.jxphone.view.ProgressDialog;
import cn.ralledor.jxphone.view.SwitchButton;
import cn.ralledor.jxphone.view.TipDialog;

import com.ta.a.b;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

public class StyleConfigActivity extends BaseActivity {

	Dialog dialog;
	TextView update_total;
	Downloader downloader;
	TextView update_tex;
	/**
	 * Reset when a download starts. updateHandler compares against it to keep the update dialog up
	 * for at least three seconds.
	 */
	long startTime = System.currentTimeMillis();
	boolean showDialog = false;
	/**
	 * Set true after the first non-null version reply. After that, a null reply reads as already
	 * up to date rather than as a network error.
	 */
	private boolean updateTag = false;// 是否更新
	String versionName; 											// 版本名字
	private int versionCode; 										// 版本号码
	/**
	 * Public static address passed to each Downloader created in showUpdateDialog.
	 */
	public static String apkUrl = AppPaths.BASE_URL + "public/phoneClient/GLCHX.apk";// 文件下载地址
	boolean isUpdate = false;
	ProgressBar mProgress;
	@b
	TextView tv_checkupdate; // 检查版本
	private SwitchButton btn_autoUpdate; // 自動更新
	@b
	private TextView tv_wipecache;	// 清除缓存
	@b
	private TextView tv_acceptinfo;	//接受消息
	ConfigStore appSettings = MyApplication.getDbHelper();
	/**
	 * Created along with the activity, so its messages run on the main thread even though the
	 * download posts them from a worker.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载失败
			case Downloader.DOWNLOAD_FAIL:
				// A failed download changes nothing here; the dialog was already dismissed when
				// the download began.
				break;
			// 文件下载成功
			case Downloader.APK_FIND_SUCCESS:
				final File updateFile = downloader.getFile(); // 取得文件
				final String apkPath = Environment.getExternalStorageDirectory()
						+ "/" + getString(R.string.app_name) + ".apk";
				// If the download finished less than 3000 ms after startTime, the same steps run
				// after a further full 3000 ms. Example: finishing at 1.2 s acts at about 4.2 s,
				// while finishing at 3.5 s acts at once.
				if ((System.currentTimeMillis() - startTime) < 3000) { // 调整显示更新包信息时间
					new Handler().postDelayed(new Runnable() {
						public void run() {
							dialog.dismiss();
							if (updateFile.exists()) {
								// renameTo returns false when the move fails, for instance across
								// storage volumes; then no install starts. isUpdate is cleared
								// either way.
								boolean result = updateFile.renameTo(new File(
										apkPath)); // 重命名
								if (result) {
									installApk(new File(apkPath)); // 安装
								}
								isUpdate = false;
							} else {
								Toast.makeText(StyleConfigActivity.this,
										"网络异常,请稍后重试！", Toast.LENGTH_LONG).show();
							}
						}
					}, 3000);
				} else {
					dialog.dismiss();
					if (updateFile.exists()) {
						boolean result = updateFile.renameTo(new File(apkPath));
						if (result) {
							installApk(new File(apkPath));
						}
						isUpdate = false;
					} else {
						Toast.makeText(StyleConfigActivity.this, "网络异常,请稍后重试！",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			// 正在下载
			case Downloader.APK_FIND_DOWNLOADING:
				// arg1 carries the kilobytes downloaded and arg2 the total. These views stay null
				// until showUpdateDialog has inflated them, hence the checks.
				if (update_tex != null) {
					update_tex.setText("已下载" + msg.arg1 + "kb"); // 下载量
				}
				if (mProgress != null) {
					mProgress.setMax(msg.arg2); // 总共多少kb
					mProgress.setProgress(msg.arg1); // 已下载多少kb
				}
				if (update_total != null) {
					update_total.setText("下载需要" + msg.arg2 + "kb"); // 下载总量
				}
				break;
			}
		};
	};
	ProgressDialog myProgressDialog;
	TipDialog tipDialog;

	/**
	 * Builds a non-cancelable dialog from the server's UpdataInfo and stores its progress views in
	 * the fields that updateHandler later updates.
	 */
	private void showUpdateDialog(UpdataInfo ui) {
		// The download starts when "现在升级" is pressed. "以后再说" only
		// dismisses the dialog.
		final String apkPath = Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.app_name) + ".apk";

		String discript1 = ui.getDescription();
		// Turns escaped backslash-n sequences from the description into real line breaks.
		String discript = discript1.replace("\\n", "\n");
		// jumpNum defaults to 16 and is replaced by getImportanttip() when that parses as an
		// integer. If it exceeds the installed versionCode, the cancel button and its divider are
		// hidden, so only upgrading is possible. Example: "20" with installed code 18 forces the
		// upgrade, while "15" leaves both buttons.
		int jumpNum = 16; // 可忽略版本，大于当前版本时，强制更新；否则提示更新
		try {
			jumpNum = Integer.valueOf(ui.getImportanttip());
		} catch (Exception e) {
		}

		dialog = new Dialog(StyleConfigActivity.this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.upgrade_dialog_include, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.upgrand_xml_title);
		TextView tex = (TextView) dialog.findViewById(R.id.upgrand_dialog_tip);
		mProgress = (ProgressBar) dialog.findViewById(R.id.upgrand_mProgressBar);
		update_tex = (TextView) dialog.findViewById(R.id.update_textview);
		View viewMiddleline = dialog.findViewById(R.id.upgrand_middle_line);
		update_total = (TextView) dialog.findViewById(R.id.update_textview_total);
		Button cancel = (Button) dialog.findViewById(R.id.upgrand_no);
		Button ok = (Button) dialog.findViewById(R.id.upgrand_ok);
		tex.setText(discript);
		tvTitle.setText("升级提醒");
		cancel.setText("以后再说");
		ok.setText("现在升级");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resetting startTime here makes the three-second hold count from the start of the
				// download.
				startTime = System.currentTimeMillis();
				// Kept in a field because updateHandler reads its file when the download
				// completes.
				downloader = new Downloader(apkUrl, updateHandler);
				TaskExecutor.getInstance().execute(new Runnable() {
					public void run() {
						// download(true) runs on the TaskExecutor worker, off the main thread.
						downloader.download(true);
					}
				});
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (jumpNum > versionCode) {
			cancel.setVisibility(View.GONE);
			viewMiddleline.setVisibility(View.GONE);
		}
		dialog.show();
		showDialog = true;
	}

	/**
	 * Accepts the archive only if it parses, names this app's package, and has a signature array
	 * equal to the installed app's, element by element. Any failed lookup yields false.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(final File updateFile) {
		// A mismatched or unreadable package shows the same network-error toast as a missing file
		// and is not installed.
		if (!hasSameSignature(updateFile)) {
			Toast.makeText(StyleConfigActivity.this, "网络异常,请稍后重试！",
					Toast.LENGTH_LONG).show();
			return;
		}
		// 隐式调用安装程序
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the package installer start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(updateFile),
				"application/vnd.android.package-archive");
		this.startActivity(intent);
	}

	ResponseHandler handler = new ResponseHandler() {
		@Override
		public void success(JSONObject json) {
			myProgressDialog.dismiss();
			// A null reply means no update data. Before any non-null reply it shows as a network
			// error; after one, it shows as up to date and clears updateTag, unless an update
			// dialog has been shown.
			if (json == null) {
				if (updateTag == false) {
					MyApplication.sendObjMessage("网络异常，请稍后");
				} else {
					if (showDialog == false) {
						updateTag = false;
						MyApplication.sendObjMessage("您已经更新到最新版本");
					}
				}
				return;
			}
			updateTag = true;
			UpdataInfo ui = JsonUtils.parseObject(json.toString(),
					UpdataInfo.class);
			// A reply that does not parse into UpdataInfo is treated as already up to date.
			if (ui == null) {
				MyApplication.sendObjMessage("您已经更新到最新版本");
				return;
			}
			showUpdateDialog(ui);
		}

		@Override
		public void fail(String code, String msg) {
			myProgressDialog.dismiss();
			if (updateTag == false) {
				MyApplication.sendObjMessage("网络异常，请稍后");
			} else {
				if (showDialog == false) {
					MyApplication.sendObjMessage("您已经更新到最新版本");
				}
			}
		}
	};

	@Override
	public void initViews() {
		setTitleWithButtons("个性化设置", R.drawable.back, R.drawable.menu);
		btn_autoUpdate.setOnSwitchChangeListener(new SwitchButton.OnSwitchChangeListener() {
			public void onSwitchChange(boolean opened) {
				// Each switch change is saved through appSettings under "acceptstatus".
				appSettings.save("acceptstatus", opened);
			}
		});
	}

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		case R.id.tv_checkupdate: 
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.show("正在检查新版本，请稍后！");
			// If the package lookup fails, versionName and versionCode keep their earlier values
			// (null and 0 on the first check), and the check is still sent.
			try {
				PackageManager pManager = getPackageManager();
				PackageInfo packageInfo = pManager.getPackageInfo(this.getPackageName(), 0);
				versionName = packageInfo.versionName;
				// 获取当前版本号
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			new VersionServer(handler).checkVersion(versionName);
			break;
		case R.id.tv_wipecache: 
			tipDialog = new TipDialog(this, "", "将删除数据缓存、非会员信息及其他信息，是否要清除缓存？",
					new String[] { "确定", "取消" },
					new View.OnClickListener[] { new View.OnClickListener() {
						public void onClick(View v) {
							// appSettings.clear() runs only from the confirm button; the other
							// button just closes the dialog.
							appSettings.clear();
							MyApplication.sendObjMessage("缓存已清除");
							tipDialog.cancel();
						}
					}, new View.OnClickListener() {
						public void onClick(View v) {
							tipDialog.cancel();
						}
					} });
			tipDialog.showTip();
			break;
		}
	}
}
