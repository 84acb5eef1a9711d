/*
 * Plain data holder pairing a papersID string with a papersName string.
 */
package cn.ralledor.phone.app.bean;

public class PapersType {
	public String papersID;
	public String papersName;
}
