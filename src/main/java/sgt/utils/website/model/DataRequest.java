package sgt.utils.website.model;

public class DataRequest {
	public String lobbyAddress;
	public String command;
	/**
	 * commandId starts as an empty string rather than null, and retryCount starts at zero.
	 */
	public String commandId = "";
	public String[] params;
	public int retryCount = 0;
}
