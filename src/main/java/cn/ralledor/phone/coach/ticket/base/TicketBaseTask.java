/*
 * Empty abstract subclass of BaseNetTask that adds no members of its own.
 */
package cn.ralledor.phone.coach.ticket.base;

import cn.ralledor.phone.net.BaseNetTask;

public abstract class TicketBaseTask extends BaseNetTask{

}
