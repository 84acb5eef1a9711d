/*
 * Splash and update screen: it shows a splash image and the version label, asks the server once
 * for release info, and then either waits three seconds before moving on or shows an update
 * dialog. The dialog's DownloadTask reports size, progress, the finished file or failure through
 * downloadHandler. The finished APK is installed only if its package name and signatures match the
 * installed app. The updateHandler callbacks, the cancel button and download failure all end in
 * goHome. goHome opens the guide pages once after an update, otherwise the home screen. The static
 * downloadUrl, the showDialog flag and isUpdate are shared between these paths.
 */
package cn.ralledor.phone.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.service.DownloadTask;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.UpdateCheckHandler;
import cn.ralledor.phone.app.util.PermissionUtils;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.app.util.TextLoader;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.bean.UpdataInfo;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.ShareInfoLoader;
import cn.ralledor.phone.net.UpdateChecker;

import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class LogoActivity extends Activity {
    private ImageView iv_logo;

    /**
     * Set on the first tap of the update button; later taps only toast, and the cancel button uses
     * it to decide whether a running download must be stopped.
     */
    private boolean isUpdate = false;
    private ProgressBar mProgress;
    private TextView update_tex;
    private TextView update_total;
    /**
     * Created in showUpdateDialog with downloadHandler, so all of its progress reaches the UI
     * through that handler.
     */
    private DownloadTask apkDownloader;
    private UpdateChecker appUpdateServer;
    /**
     * Read from the installed package; 999 or more shows the Beta label, and it is compared with
     * the server's importanttip to decide whether the dialog can be closed.
     */
    private int versionCode;
    private SharedPreferences sharedPrefs;

    private ShareInfoLoader shareInfoLoader;
    private Bitmap bitmap;
    private Dialog dialog;
    private String description;
    /**
     * Guards the one-time check in onResume; it is set before the request goes out and again when
     * the dialog is shown.
     */
    private boolean showDialog = false;
    /**
     * Static default that parseUpdateInfo overwrites with the server URL before showUpdateDialog
     * builds its DownloadTask.
     */
    public static String downloadUrl = CoachUrls.apiHost + "public/phoneClient/JXLWSP.apk";

    /**
     * Messages by what: 101 carries the total size in bytes, 102 a percentage, 103 the finished
     * File, 104 a failure, which onResume's catch also sends.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    int file = (int) msg.obj;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // The first division is integer division. For 5,242,880 bytes, 5,242,880/1024
                    // = 5120, and 5120/1024.0 = 5.0, shown as "5.00M"; anything under 1024 bytes
                    // gives 0.
                    double allsize = file / 1024 / 1024.0;
                    String num1 = df.format(allsize);
                    update_total.setText("文件大小：" + num1 + "M");
                    // A zero-looking result means the size is not known yet, so a "being fetched"
                    // text replaces it.
                    if (".00".equals(num1) || "0".equals(num1) || "0.00".equals(num1)) {
                        update_total.setText("文件大小：正在获取中");
                    }
                    break;

                case 102:
                    int nowsize = (int) msg.obj;
                    update_tex.setText("已经下载：" + nowsize + "%");
                    break;

                case 103:
                    File apkFile = (File) msg.obj;
                    //dismiss dialog
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The APK is handed to the installer only after the package name and signature
                    // check passes; otherwise the user is toasted and sent on as if no update
                    // existed.
                    if (!matchesInstalledPackage(apkFile)) {
                        MyApplication.showToast("安装包校验失败");
                        goHome();
                        break;
                    }
                    installApk(apkFile);
                    // The splash is closed once the system installer has been started.
                    finish();
                    break;
                case 104:

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MyApplication.showToast("下载失败,请检查网络设置");
                    goHome();

                default:
                    break;
            }
        }
    };
    /**
     * A newer version opens the update dialog; an up-to-date or failed check both go home after a
     * three-second delay.
     */
    private UpdateCheckHandler updateHandler = new UpdateCheckHandler() {
        @Override
        public void onNewVersion(UpdataInfo updateInfo) {
            Logger.fastLog("noteUpdate");
            showUpdateDialog(updateInfo);
        }

        @Override
        public void onLatestVersion(UpdataInfo updateInfo) {
            delayToHome();
        }

        @Override
        public void onCheckFailed() {
            delayToHome();
        }
    };
    /**
     * Keeps "1.0" if the package lookup fails, and this is the value compared with the server
     * version.
     */
    String versionName = "1.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);
        if (!PermissionUtils.hasRequiredPermissions(this)) {
            PermissionUtils.requestRequiredPermissions(this);
        }
        TextLoader textLoader = TextLoader.getInstance();
        textLoader.loadIntoView(null);
        shareInfoLoader = new ShareInfoLoader();
        iv_logo = (ImageView) findViewById(R.id.iv_logo);

        boolean isback = false;
        File f = null;
        // The cached splash image is only looked at when storage permission is granted; otherwise
        // the bundled drawable is used.
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            f = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/flash1.jpg");
            isback = f.exists();
        }
        if (isback) {
            sharedPrefs = this.getSharedPreferences("Phoneparaminfo", MODE_PRIVATE);
            long picsize = sharedPrefs.getLong("updfilel", 0);//远程文件
            long picsize2 = f.length();//本地文件
            System.out.println("本地文件长度：" + picsize2 + "远程文件长度：" + picsize);
            // The cached file is used only when its length equals the length stored under
            // "updfilel"; any other length falls back to the bundled image.
            if (picsize2 == picsize) {
                bitmap = BitmapFactory.decodeFile(getApplicationContext().getFilesDir().getAbsolutePath() + "/flash1.jpg");
                iv_logo.setImageBitmap(bitmap);
            }else{
                iv_logo.setImageResource(R.drawable.flash);
            }
        }else{
            iv_logo.setImageResource(R.drawable.flash);
        }

        TextView versiontv = (TextView) findViewById(R.id.version);
        // 获取当前版本号
        try {
            PackageInfo pkInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pkInfo.versionName;
            versionCode = pkInfo.versionCode;
            getString(R.string.app_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Builds with versionCode 999 or higher show "Beta" instead of the version name.
        if (versionCode >= 999) { // 测试版本
            versiontv.setText("© 版本号Beta");
        } else {
            versiontv.setText("© 版本号" + versionName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            com.b.a.a_2.a(true);
            com.b.a.b.c(this.getApplicationContext());
            com.b.a.b.b(this);
            // onResume runs again after the permission prompt and after the dialog appears. This
            // flag keeps the check from running more than once.
            if (!showDialog) {
                showDialog = true;
                // On API 11 and up the server is asked; below that, message 10 is sent straight
                // away and no request is made.
                if (Build.VERSION.SDK_INT >= 11) {
                    Logger.fastLog("防止dialog在onresume里重新启动");
                    requestUpdateInfo(101 + "");
                } else {
                    updateHandler.sendEmptyMessage(10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here goes down the download-failure path: the dialog is dismissed, a
            // network toast is shown and goHome runs.
            downloadHandler.sendEmptyMessage(104);
        }
    }


    private void requestUpdateInfo(String code) {
        // The lookup always asks for code "101". A string result sends message 10, and an object
        // result is parsed as the release JSON.
        shareInfoLoader.requestDescriptionByCode(101 + "", new TypedHandler() {
            @Override
            protected void onOtherMessage(Message msg) {

            }

            @Override
            protected void onStatusMessage(String msg) {

            }

            @Override
            protected void onStringResult(String msg) {
                updateHandler.sendEmptyMessage(10);
            }

            @Override
            protected void onDataMessage(String msg) {

            }

            @Override
            protected void onResult(Object obj) {
                String result = (String) obj;
                parseUpdateInfo(result);
            }

            protected void parseUpdateInfo(String responsetxt) {
                try {
                    UpdataInfo updateInfo = new UpdataInfo();
                    updateInfo = new Gson().fromJson(responsetxt, UpdataInfo.class);
                    // Replaced before the comparison, so the dialog always downloads from the URL
                    // the server sent.
                    downloadUrl = updateInfo.getUrl();
                    // Versions are compared part by part as numbers. For example, "1.9" is older
                    // than "1.10".
                    if (UpdateChecker.compareVersions(versionName, updateInfo.getVersion()) < 0) {//有新版本
                        Message msg = Message.obtain();
                        msg.what = 11;
                        msg.obj = updateInfo;
                        updateHandler.sendMessage(msg);
                    } else if (UpdateChecker.compareVersions(versionName, updateInfo.getVersion()) >= 0) {//没有新版本
                        Message msg = Message.obtain();
                        msg.what = 12;
                        msg.obj = updateInfo;
                        updateHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Bad JSON or a null version (the comparison throws) is handled as a failed check.
                    updateHandler.sendEmptyMessage(10);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.b.a.b.a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appUpdateServer != null) {
            appUpdateServer.cancelCheck();
        }
        if (updateHandler != null) {
            //处理message为空是不会报错
            updateHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 弹出更新版本dialog
     */
    private void showUpdateDialog(final UpdataInfo releaseNote) {
        // The file-length check runs on the executor while the dialog is built; its result comes
        // back as message 101 to fill in the size text.
        apkDownloader = new DownloadTask(downloadUrl, downloadHandler);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                apkDownloader.checkFileLength();
            }
        });
        // The APK is saved in the cache directory and named after the app.
        final String apkPath = CommonUtils.getCachePath(getApplicationContext()) + "/" + getString(R.string.app_name) + ".apk";
        // The server text holds literal backslash-n pairs; they are turned into real line breaks
        // for the dialog.
        description = releaseNote.getDescription().replace("\\n", "\n");
        String temp = releaseNote.getImportanttip();

        dialog = new Dialog(LogoActivity.this, R.style.tip_dialog_update);
        View whichView = LayoutInflater.from(LogoActivity.this).inflate(R.layout.tip_dialog_update_new,
                (ViewGroup) getWindow().getDecorView(), false);
        dialog.setContentView(whichView);
        // Together with onKeyDown swallowing Back, this leaves the update and cancel controls as
        // the only ways out of the dialog.
        dialog.setCancelable(false);

        TextView updateVersion = (TextView) dialog.findViewById(R.id.tv_tip);
        mProgress = (ProgressBar) dialog.findViewById(R.id.update_progress);
        update_tex = (TextView) dialog.findViewById(R.id.update_tex);
        update_total = (TextView) dialog.findViewById(R.id.update_total);
        ImageView img_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);
        Button btn_update = (Button) dialog.findViewById(R.id.btn_update);

        updateVersion.setText(description);

        btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isUpdate) {
                    isUpdate = true;
                    mProgress.setVisibility(View.VISIBLE);
                    // The progress bar is passed to the task, and the percentage text is updated
                    // through message 102.
                    apkDownloader.download(apkPath, mProgress);
                } else {
                    MyApplication.showToast("正在升级应用");
                }
            }
        });
        img_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog = false;
                dialog.dismiss();
                // A running download is cancelled before leaving, so it cannot later deliver
                // message 103 to install.
                if (isUpdate) {//正在下载取消
                    apkDownloader.cancel();
                }
                goHome();
            }
        });

        // importanttip is the lowest version code that may skip the update, and a non-numeric
        // value counts as 0. For example, with importanttip "25" and versionCode 20, 25 > 20 hides
        // the cancel icon, so the user must update.
        int tempd = 0;
        try {
            tempd = Integer.valueOf(temp);
        } catch (Exception e) {
        }
        if (tempd <= versionCode) {
            img_cancel.setVisibility(View.VISIBLE);
        } else {
            img_cancel.setVisibility(View.GONE);
        }
        dialog.show();
        showDialog = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed for the whole splash, both before and during the update dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only if the archive parses, names this same package, carries signatures, and
     * its signature array equals the installed one element by element. A null file or a lookup
     * failure gives false.
     */
    private boolean matchesInstalledPackage(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File file) {
        // commit writes synchronously, so the flag is stored before the installer replaces the
        // app.
        sharedPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("first", true);
        editor.commit();

        Uri uri = null;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "cn.ralledor.jxphone.fileprovider", file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(i);
    }

    private void delayToHome() {
        // Runs for 3000 ms with 1000 ms ticks that do nothing; only onFinish matters.
        new CountDownTimer(3000, 1000) {
            //倒计时结束后回调函数
            public void onFinish() {
                goHome();
            }

            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    public void goHome() {
        sharedPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
        Intent i = new Intent();
        // installApk marks "first": the first start after an update shows the guide pages
        boolean first = sharedPrefs.getBoolean("first", false);
        // The flag is cleared as soon as it is read, so the guide pages appear on only one launch.
        sharedPrefs.edit().putBoolean("first", false).commit();
        i.setClass(this, first ? IntroduceActivity.class : HomeGroupActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        // The splash finishes so Back from the next screen does not return to it.
        finish();
    }
}
