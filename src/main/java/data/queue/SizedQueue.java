/*
 * Queue2 extended with sizeOf, which takes an int named millis.
 */
package data.queue;

public interface SizedQueue<T> extends Queue2<T>
{
	public int sizeOf(int millis);
}
