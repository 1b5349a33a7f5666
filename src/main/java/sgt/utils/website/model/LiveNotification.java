/*
 * Holds one int, notify, filled from a video live message.
 */
package sgt.utils.website.model;

/**
 * VIP消息通知
 */
public class LiveNotification {
	
	public int notify;
}
