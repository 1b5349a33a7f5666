package sgt.utils.website.model;

public class DisplayConfig {
	public String name;
	public String iconSource;
	/**
	 * 轮播间隔时间
	 * 单位：毫秒
	 * 与服务器对齐
	 */
	public String tabIconDelay;
	/**
	 * 美女桌面
	 */
	public String iconSet;
	public String webUsage;
	/**
	 * Defaults are: both jackpots 0, enabled false, color "#FFFFFF".
	 */
	public long accountJackpot = 0;
	public long gameJackpot = 0;
	public boolean enabled = false;
	public String color = "#FFFFFF";
	/**
	 * One marquee as MarqueeManager builds it from a message record: the record's numbers kept as
	 * decimal strings, its start and end times, the formatted text and whether it has played.
	 */
	public String level;
	public String type;
	public String id;
	public String code;
	public long startTime;
	public long endTime;
	public String content;
	public boolean playedOver = false;
}
