/*
 * Plain record of one item: its id, creation date and two replacement parameters.
 */
package sgt.utils.website.model;

public class TableInfo {		
	public int itemId;
	public String createDate;
	public String titleReplaceParam;
	public String descReplaceParam;
}
