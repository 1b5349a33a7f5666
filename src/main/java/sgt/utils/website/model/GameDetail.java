package sgt.utils.website.model;

/**
 * Adds fields to GameBase, but GameBase.clone() copies only the base fields.
 */
public class GameDetail extends GameBase {
	public int flag;
	public String link;
	public String description;
	public int maintain;
	public int testing;
	public long hotHours;
	public String imageName;
}
