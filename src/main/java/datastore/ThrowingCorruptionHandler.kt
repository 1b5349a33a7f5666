/*
 * Handles DataStore corruption by throwing the received exception back to the reader, providing no
 * fallback value.
 */
package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

internal class ThrowingCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handleCorruption(
        ex: CorruptionException
    ): T {
        throw ex
    }
}
