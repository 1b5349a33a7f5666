package gamemenu;

/**
 * What a LifecycleBroadcastReceiver hands its broadcasts to.
 */
public interface ReceiverTarget {
}
