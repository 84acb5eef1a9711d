/*
 * Shared lookup keys for the passenger limit and the card-type list, plus one PushMessage store
 * created when the class loads.
 */
package cn.ralledor.phone.coach.config;

import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.net.EntityDao;

public class CoachParamKeys {
    // 最大购票数
    public static String maxPassengerKey = "maxpassener";
    // 证件类型列表
    public static String cardTypeListKey = "cardtypelist";
    public final static EntityDao pushMessageStore = new EntityDao<>(PushMessage.class);
}
