// Stand-in for com.silencedut:diffadapter (UpdateFunction), which no registry serves: merges an
// update from a LiveData source into the row it matches.
package com.silencedut.diffadapter.utils;

import java.util.Set;

public interface UpdateFunction<I, R> {

    /** Merges input into the shown row original, adds the changed parts to payloadKeys and returns the row to show. */
    R merge(I input, R original, Set<String> payloadKeys);

    /** The feature of input that matches a row's uniqueItemFeature. */
    Object key(I input);
}
