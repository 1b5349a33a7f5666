package sgt.communication.socket;

/**
 * 設置防禦端口
 */
public class GamePortDefenseManager
{
	/**
	 * 設置防禦端口
	 * @param portArray		防禦端口範圍
	 */
	public static native void setPort(String portArray);
}
