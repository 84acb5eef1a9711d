/*
 * Declares the one hook a notice presenter must supply: send the given request parameters and
 * report the results through a Handler.
 */
package cn.ralledor.phone.coach.help.base;

import android.os.Handler;

import cn.ralledor.phone.net.BaseNetTask;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseNoticePresenter extends BaseNetTask {

	protected abstract void loadNotices(List<NameValuePair> nvp, Handler handler);
	

}
