/*
 * One winner entry in two public fields, with no accessors or checks.
 */
package cn.ralledor.phone.coach.festicity.bean;

/**
 * 中奖名单的一条：用户与所中奖项
 */
public class Laureates {
	public String username;
	public String strategyname;
}
