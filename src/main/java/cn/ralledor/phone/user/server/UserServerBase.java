/*
 * Adds nothing to BaseNetTask; RegisterPresenter extends it.
 */
package cn.ralledor.phone.user.server;

import cn.ralledor.phone.net.BaseNetTask;

public abstract class UserServerBase extends BaseNetTask {

}
