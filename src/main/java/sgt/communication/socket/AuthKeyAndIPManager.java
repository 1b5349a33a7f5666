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
	public static native void setData(String key, String connectIP, String connectPort);
}
