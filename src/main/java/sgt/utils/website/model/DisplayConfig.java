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
}
