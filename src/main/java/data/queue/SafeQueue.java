/*
 * Queue2 variant whose poll declares no checked exception.
 */
package data.queue;

public interface SafeQueue<T> extends Queue2<T>
{
	@Override
	public T poll();
}
