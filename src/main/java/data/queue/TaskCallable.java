/*
 * Callable whose call declares no checked exception, so callers skip try/catch.
 */
package data.queue;

import java.util.concurrent.Callable;

public interface TaskCallable<T> extends Callable<T>
{
	@Override
	public T call(); // Hide Exception
}
