/*
 * Queue contract whose poll may throw any checked Exception.
 */
package data.queue;

public interface Queue2<T>
{
	public void clear();

	public boolean isEmpty();

	public boolean offer(T task);

	public T poll() throws Exception;
}
