package sgt.utils.website.model;

/**
 * Plain field holder for one table. Fields default to zero or null.
 */
public class TableInfo {		
	public int tableNo;
	public String roundNo;
	public String tableDetail;
	public String ratios;
}
