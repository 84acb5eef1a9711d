/*
 * Settings screen with an auto-update switch saved to preferences, a confirmed clear-cache action
 * and a manual update check. A tap on tv_checkupdate reads the installed version and passes it to
 * UpdateChecker, which answers through handler. For a newer version, showUpdateDialog creates the
 * DownloadTask, fetches the file size on TaskExecutor, and shows a dialog whose buttons start or
 * cancel the download. DownloadTask reports to downloadHandler: 101 carries the total size, 102
 * the percent done, 103 the finished file and 104 a failure. Message 103 leads to installApk.
 */
package cn.ralledor.phone.coach.help.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.UpdataInfo;
import cn.ralledor.phone.app.service.DownloadTask;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.UpdateCheckHandler;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.view.SwitchButton;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.net.UpdateChecker;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 个性化设置
 */
public class StyleConfigActivity extends BaseActivity {
    /* 下载链接地址*/
    public static String downloadUrl = CoachUrls.imageHost + "public/phoneClient/BUS365.apk";
    @com.ta.a.b
    private TextView tv_wipecache, tv_checkupdate, tv_acceptinfo;
    private SwitchButton btn_autoUpdate;//是否自动更新
    /**
     * Created when the activity is constructed. The switch listener writes to it.
     */
    PreferencesStore preferences = MyApplication.initDbHelper();
    //版本号
    private int versionCode;
    private String versionName;
    /***********************
     * 弹出版本更新加载动画
     **************************/
    private LoadingDialogHelper myProgressDialog;
    /**
     * Set when the activity is constructed, not when a check starts. This means onCheckFailed's
     * 3000 ms window is counted from screen creation.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * True while the upgrade dialog is showing, so a later new-version callback does not open a
     * second one. Only the cancel button sets it back to false.
     */
    private boolean showDialog = false;
    private boolean updateTag = false;
    /**
     * True while a download is running. It blocks a second start and tells the cancel button to
     * stop the download. It is cleared on failure (104) or cancel.
     */
    private boolean isUpdate = false;
    private TipDialog tipDialog;
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // These cases use update_total, update_tex and dialog, which exist only after
                // showUpdateDialog has built the dialog.
                case 101:
                    // msg.obj is a byte count. Integer division gives KB, then floating division
                    // gives MB with two decimals. For example, 5,242,880 bytes becomes 5120 KB and
                    // then "5.00".
                    int prefSize = (Integer) msg.obj / 1024;
                    /** 下载的总大小 **/
                    String total = new DecimalFormat("0.00").format((double) (prefSize / 1024d));
                    update_total.setText("文件大小：" + total + "M");
                    if (".00".equals(total) || "0".equals(total)) {
                        update_total.setText("文件大小：正在获取中");
                    }
                    break;
                case 102:
                    int percent = (Integer) msg.obj;
                    /** 下载的进度 **/
                    update_tex.setText("已经下载：" + percent + "%");
                    break;
                case 103:
                    /** 下载成功 **/
                    File apkFile = (File) msg.obj;
                    // The dialog is closed before the installer starts. isUpdate stays true after
                    // success.
                    dialog.dismiss();
                    installApk(apkFile);
                    break;
                case 104:
                    isUpdate = false;
                    dialog.dismiss();
                    MyApplication.showToast("下载失败,请检查网络设置");
                    /** 下载失败 **/
                    break;
            }
        }

    };
    private Dialog dialog;
    private DownloadTask fileDownloader;
    private TextView update_tex, update_total;
    private ProgressBar mProgress;

    private UpdateCheckHandler handler = new UpdateCheckHandler() {
        @Override
        public void onNewVersion(UpdataInfo info) {
            if (!showDialog) {
                myProgressDialog.dismiss(null);
                showUpdateDialog(info);
            }
        }

        @Override
        public void onLatestVersion(UpdataInfo info) {
            myProgressDialog.dismiss(null);

            if (!"".equals(versionName) && !"null".equals(versionName)) {
                tv_checkupdate.setText("已经是最新版本 v"
                        + versionName);
            } else
                tv_checkupdate.setText("已经是最新版本 ");
        }

        @Override
        public void onCheckFailed() {
            myProgressDialog.dismiss(null);
            // The delay is what remains of 3000 ms since construction. A failure 1200 ms after
            // creation sends message 10 after 1800 ms. Past 3000 ms, nothing is sent.
            long mDelay = 3000 - System.currentTimeMillis() + startTime;
            if (mDelay > 0)
                this.sendEmptyMessageDelayed(10, mDelay);
        }

    };

    @Override
    public void init() {
        setTitleBarIcons("个性化设置", R.drawable.back, 0);

        //开关值发生变化时
        btn_autoUpdate
                .setOnChangeListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void onChanged(SwitchButton obj, boolean tag) {
                        // Both branches store the switch state under "onOroff".
                        if (tag) {
                            preferences.putBoolean(
                                    "onOroff", tag);
                        } else {
                            preferences.putBoolean(
                                    "onOroff", tag);
                        }
                    }
                });
    }

    @Override
    public void setListenerAction(View v) {
        switch (v.getId()) {
            case R.id.tv_wipecache:
                //清除缓存
                tipDialog = new TipDialog(
                        this,
                        "",
                        "将删除数据缓存、非会员信息及其他信息，是否要清除缓存？",
                        new String[]{"确定", "取消"},
                        new OnClickListener[]{new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tipDialog.dismiss();
                                MyApplication.initModules();
                                MyApplication.showToast("清除缓存成功！");
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tipDialog.dismiss();
                            }
                        }});
                tipDialog.show();
                break;
            case R.id.tv_checkupdate:
                //检查更新
                // 加载动画
                myProgressDialog = new LoadingDialogHelper(this, null);
                myProgressDialog.show("正在检查新版本，请稍后！");
                try {
                    // The version is re-read before each check. If the lookup fails, versionName
                    // and versionCode keep their earlier values, null and 0 the first time, and
                    // the check still runs.
                    PackageManager manager = this.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(
                            this.getPackageName(), 0);
                    versionName = info.versionName;
                    versionCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                UpdateChecker mUpdate = new UpdateChecker(this, handler);
                mUpdate.checkUpdate(versionName);
                break;
            default:
                break;
        }
    }

    /*
     * 弹出更新对话框
     */
    private void showUpdateDialog(UpdataInfo info) {
        //创建下载任务,downloadUrl就是下载链接
        fileDownloader = new DownloadTask(downloadUrl, downloadHandler);
        //查询下载的apk的大小
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fileDownloader.checkFileLength();
            }
        });
        // The APK is saved in the root of external storage, named after the app_name string.
        final String apkPath = Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.app_name) + ".apk";

        // Turns literal backslash-n sequences in the server description into real line breaks.
        String desc = info.getDescription().replace("\\n", "\n");
        String importanttip = info.getImportanttip();
        int iImporTip = 16;
        try {
            iImporTip = Integer.valueOf(importanttip);
        } catch (Exception e) {
        }

        dialog = new Dialog(this, R.style.tip_dialog_update);
        View layout = LayoutInflater.from(this).inflate(
                R.layout.tip_dialog_update, null);
        dialog.setContentView(layout);
        // Back and outside taps cannot close the dialog. Only its buttons can.
        dialog.setCancelable(false);
        TextView tv_head = (TextView) dialog.findViewById(R.id.tv_head);
        TextView tv_tip = (TextView) dialog.findViewById(R.id.tv_tip);
        mProgress = (ProgressBar) this.dialog
                .findViewById(R.id.update_progress);
        update_tex = (TextView) this.dialog.findViewById(R.id.update_tex);
        View tip_dialog_view = this.dialog.findViewById(R.id.tip_dialog_view);
        update_total = (TextView) this.dialog.findViewById(R.id.update_total);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_right = (Button) dialog.findViewById(R.id.btn_right);
        tv_tip.setText(desc);
        tv_head.setText("升级提醒");
        btn_cancel.setText("以后再说");
        btn_right.setText("现在升级");

        btn_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows the progress bar and starts downloading to apkPath. Later
                // taps only show a toast until the download fails or is cancelled.
                if (!isUpdate) {
                    isUpdate = true;
                    mProgress.setVisibility(View.VISIBLE);
                    /* 根据链接地址/路劲/等参数下载文件 */
                    fileDownloader.download(apkPath, mProgress);
                } else {
                    MyApplication.showToast("正在升级应用");
                }

            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog, allows a new one to show and stops a running download.
                showDialog = false;
                dialog.dismiss();
                if (isUpdate) {
                    isUpdate = false;
                    fileDownloader.cancel();
                }
            }
        });

        //升级的版本
        if (iImporTip > versionCode) {
            btn_cancel.setVisibility(View.GONE);
            tip_dialog_view.setVisibility(View.GONE);
        }

        dialog.show();
        showDialog = true;
    }


    /**
     * 安装应用
     */
    private void installApk(File apkfile) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        // A new task flag is set because the installer runs outside this activity's task.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //适配android 7.0以上的版本
        it.setAction(Intent.ACTION_VIEW);
        Uri apkUri;
        // From API 24 a file URI cannot be shared with another app, so a FileProvider content URI
        // with a read grant is used. Older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(this, "cn.ralledor.jxphone.fileprovider", apkfile);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkfile);
        }
        it.setDataAndType(apkUri,
                "application/vnd.android.package-archive");
        startActivity(it);
    }
}
