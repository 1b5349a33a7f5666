// Stand-in for com.silencedut:diffadapter (BaseMutableData), which no registry serves: a list row
// that names its layout, its identity, and what changed against a newer copy of itself.
package com.silencedut.diffadapter.data;

import java.util.Set;

public abstract class BaseMutableData<T extends BaseMutableData> {

    /** The layout id, which the adapter also uses as the view type. */
    public abstract int getItemViewId();

    /** What identifies the row across updates. */
    public abstract Object uniqueItemFeature();

    /** Whether the row draws the same as newData. */
    public abstract boolean areUISame(T newData);

    /** Adds the names of the parts that differ from newData. */
    public void appendPayloadKeys(T newData, Set<String> payloadKeys) {
    }

    /** Adds the features an update may be matched by. */
    public void appendMatchFeature(Set<Object> matchFeatureStorage) {
        matchFeatureStorage.add(uniqueItemFeature());
    }
}
