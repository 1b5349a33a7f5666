/*
 * Plain holder of a player's five point totals, each starting at 0.0.
 */
package sgt.utils.website.model;

/**
 * 玩家点数
 *
 */
public final class PlayerPoints
{
	public double availablePoints;
	
	public double vipPoints;

	public double todayPresentPoints;

	public double todayBetPoints;

	public double releasePoints;
}
