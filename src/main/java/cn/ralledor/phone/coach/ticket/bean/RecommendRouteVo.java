package cn.ralledor.phone.coach.ticket.bean;

/**
 * Recommended route entry. All fields are public strings, including the minimum price.
 */
public class RecommendRouteVo {
	//站点名称
	public String businessname;
	//推荐标语
	public String slogan;
	//线路号码
	public String businesscode;
	public String departdate;
	//最低价格
	public String minprice;
	//出发城市编号
	public String departcitycode;
	//出发城市名称
	public String departcityname;
	//到达城市编号
	public String reachcitycode;
	//到达城市名称
	public String reachcityname;
	//终点显示名称
	public String showendname;
	//起点显示名称
	public String showstartname;
	//到达名称
	public String reachname;
}
