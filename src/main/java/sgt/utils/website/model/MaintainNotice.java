package sgt.utils.website.model;

/**
 * Filled by MaintainMessage.parseMaintain for MaintainNotificationObserver.
 */
public class MaintainNotice {
	public int id;
	public int notify;
	public int state;
	public long time;
}
