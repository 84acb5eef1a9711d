/*
 * Checks whether a newer app version exists and reports to an UpdateCheckHandler by message code.
 * checkUpdate needs a network connection, then, in a task on the TaskExecutor, downloads
 * version.xml from the API host, parses it with parseVersionXml into an UpdataInfo, and compares
 * its version with the current one through compareVersions. The handler gets 11 with the info when
 * the remote version is higher, 12 with the info otherwise, and 10 with nothing when there is no
 * network or any step throws.
 */
package cn.ralledor.phone.net;

import android.content.Context;
import android.os.Message;
import android.util.Xml;

import cn.ralledor.phone.app.bean.UpdataInfo;
import cn.ralledor.phone.app.util.UpdateCheckHandler;
import cn.ralledor.phone.app.util.NetworkUtils;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.coach.config.CoachUrls;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 版本升级检查器<br>
 * 访问一个远程的版本控制文件
 */
public class UpdateChecker extends SimpleHttpTask {
    private UpdateCheckHandler handler;
    private Context context;
    /**
     * Separate from the inherited future, so cancelTask leaves it alone; only cancelCheck uses it.
     */
    Future<?> task;

    public UpdateChecker(Context context, UpdateCheckHandler handler) {
        this.handler = handler;
        this.context = context;
    }

    public void cancelCheck() {
        if (task != null) {
            // Passing false lets a check already running finish and still send its result; only
            // one not yet started is stopped.
            task.cancel(false);
        }
    }

    /**
     * 升级检查
     * 
     * @param version
     *            当前的版本号
     */
    public void checkUpdate(final String version) {

        if (!NetworkUtils.checkNetwork(context)) {
            // No network is reported as 10 after two seconds rather than at once.
            handler.sendEmptyMessageDelayed(10, 2000);

            return;
        }

        task = TaskExecutor.getInstance().submit(new Runnable() {

            @Override
            public void run() {

                try {
                    URL url = new URL(CoachUrls.apiHost+"public/phoneClient/version.xml");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    UpdataInfo updataInfo = null;
                    InputStream versionstream = conn.getInputStream();
                    updataInfo = parseVersionXml(versionstream);
                    
                    // Versions compare part by part on the dots, numerically where both parts are
                    // numbers, so "1.10" sorts after "1.9".
                    if (compareVersions(version, updataInfo.getVersion()) < 0) {
                    	Message message = Message.obtain();
                    	message.what = 11;
                    	message.obj = updataInfo;
                    	handler.sendMessage(message);

                    } else if (compareVersions(version, updataInfo.getVersion()) >= 0) {
                    	Message message = Message.obtain();
                    	message.what = 12;
                    	message.obj = updataInfo;
                    	handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a connection error, a timeout or malformed XML, is
                    // reported as 10 with no payload.
                    handler.sendEmptyMessage(10);
                }
            }
        });
    }



    /**
     * Pads the shorter list with "0", so "1.2" equals "1.2.0". Two numeric parts compare as longs;
     * if either is not a number or overflows a long, the pair compares as text, so "2" is below
     * "beta". Only the sign of the result matters, and null input throws.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 解析版本xml文件
     */
    private UpdataInfo parseVersionXml(InputStream is) throws XmlPullParserException, IOException {

        XmlPullParser pullparser = Xml.newPullParser();
        pullparser.setInput(is, "utf-8");  //为Pull解释器设置要解析的XML数据
        int event = pullparser.getEventType();
        UpdataInfo info = new UpdataInfo();
        while (event != XmlPullParser.END_DOCUMENT) {//未结束
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // nextText reads the element's text and stops on its end tag, so next()
                    // continues after it; a repeated tag overwrites the earlier value and other
                    // tags are skipped.
                    if ("version".equals(pullparser.getName())) {
                        info.setVersion(pullparser.nextText());
                    } else if ("url".equals(pullparser.getName())) {
                        info.setUrl(pullparser.nextText());
                    } else if ("description".equals(pullparser.getName())) {
                        info.setDescription(pullparser.nextText());
                    } else if ("name".equals(pullparser.getName())) {
                        info.setName(pullparser.nextText());
                    } else if ("importanttip".equals(pullparser.getName())) {
                        info.setImportanttip(pullparser.nextText());
                    } else if ("weibo".equals(pullparser.getName())) {
                        // Not kept in the result: the value goes straight into the static
                        // CoachUrls.cachedUrl, so parsing changes shared state even if the
                        // comparison afterwards fails.
                        CoachUrls.cachedUrl = pullparser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            event = pullparser.next();
        }
        return info;
    }

}
