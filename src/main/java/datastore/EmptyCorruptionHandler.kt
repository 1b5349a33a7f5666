/*
 * Rethrows each DataStore corruption exception unchanged, so a corrupt read fails instead of
 * getting replacement data.
 */
package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

internal class EmptyCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handleCorruption(
            ex: CorruptionException
    ): T {
        throw ex
    }
}
