/*
 * Plain record of one account activity item: its image, titles, text, type and activity fields.
 */
package sgt.utils.website.model;

public class AccountInfo {
	public String imageUrl;
	public String title;
	public String itemName;
	public String description;
	public String subtitle;
	public int type;
	public String flag;
	public String actName;
	public String createDate;
	public int actType;
	public String actPic;
}
