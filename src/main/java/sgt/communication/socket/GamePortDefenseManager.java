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
	public static synchronized void setPort(String portArray)
	{
		// The native library that kept this for the game's socket is not part of the project; it
		// is kept here in its place.
		GamePortDefenseManager.portArray = portArray;
	}

	private static String portArray = "-1";
}
