/*
 * Contract for reaching subjects by name to add or remove observers and notify them, once init has
 * run.
 */
package sgt.utils.website.internal;

import android.os.Bundle;

import sgt.utils.website.observer.IObserver;

public interface SubjectManager {
    void init();

    void addObserver(String subjectName, IObserver observer, Bundle bundle);

    void removeObserver(String subjectName, IObserver observer, Bundle bundle);

    void notifySubject(String subjectName, Bundle bundle);
}
