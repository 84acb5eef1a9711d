package cn.ralledor.phone.coach.festicity.config;

/**
 * 活动相关的配置
 */
public class FestivityConfig {
	// 抽奖页面地址
	public static String lotteryPageUrl;
}
