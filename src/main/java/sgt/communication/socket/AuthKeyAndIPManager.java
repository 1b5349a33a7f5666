package sgt.communication.socket;

/**
 * 設置本地數據：
 *		1. 認證密鑰
 * 		2. 連線IP
 *  	3. 連線端口號
 */
public class AuthKeyAndIPManager
{
	/**
	 * 設置本地數據
	 * @param key			認證密鑰KEY
	 * @param connectIP		連線IP
	 * @param connectPort	連線port
	 */
	public static synchronized void setData(String key, String connectIP, String connectPort)
	{
		// The native library that kept these for the game's socket is not part of the project;
		// they are kept here in its place.
		AuthKeyAndIPManager.key = key;
		AuthKeyAndIPManager.connectIP = connectIP;
		AuthKeyAndIPManager.connectPort = connectPort;
	}

	private static String key = "-1";
	private static String connectIP = "-1";
	private static String connectPort = "-1";
}
