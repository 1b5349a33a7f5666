/*
 * Serves as a base for observable topics that keep observers in lists keyed by a string the
 * subclass derives from a Bundle. Adding and removing run under the map's lock and report the old
 * and new list size to the subclass. notifyObservers delivers outside that lock on a snapshot,
 * drops any observer that throws, and then reports the remaining count. notify hands a Bundle to
 * onNotify under the same lock.
 */
package sgt.utils.website.internal;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.AppLogger;
import sgt.utils.website.observer.IObserver;

public abstract class Subject {
    /**
     * Lists are created on first add and kept even when empty.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<IObserver>> observers =
            new ConcurrentHashMap<>();

    protected Subject() {
    }

    public void addObserver(IObserver observer, Bundle parameters) {
        synchronized (observers) {
            AppLogger.debug("Observer", String.format("Subject.addObserver... %s", this.getClass().getSimpleName()));
            String subjectName = getSubjectKey(parameters);
            CopyOnWriteArrayList<IObserver> observersList = observers.get(subjectName);
            if (observersList == null) {
                observersList = new CopyOnWriteArrayList<IObserver>();
                observers.put(subjectName, observersList);
            }
            observersList.add(observer);

            // E.g. (0, 1) for the first observer of a key; duplicates are allowed, so adding the
            // same observer again reports (1, 2).
            onObserverCountChanged(parameters, observersList.size() - 1, observersList.size());
        }
    }

    public void removeObserver(IObserver observer, Bundle parameters) {
        synchronized (observers) {
            AppLogger.debug("Observer", String.format("Subject.removeObserver... %s", this.getClass().getSimpleName()));
            String subjectName = getSubjectKey(parameters);
            CopyOnWriteArrayList<IObserver> observersList = observers.get(subjectName);
            if (observersList != null) {
                boolean removed = observersList.remove(observer);
                AppLogger.debug("Observer", "removeObserver " + removed);
                // A miss reports nothing.
                if (removed) {
                    onObserverCountChanged(parameters, observersList.size() + 1, observersList.size());
                }
            }
        }
    }

    /**
     * Delivers to a copy so observers may be added or removed while delivery runs.
     */
    protected void notifyObservers(String subjectName, Bundle parameters) {
        boolean changed = false;
        CopyOnWriteArrayList<IObserver> observersList = observers.get(subjectName);
        if (observersList != null) {
            CopyOnWriteArrayList<IObserver> aCopy = new CopyOnWriteArrayList<IObserver>(observersList);
            for (IObserver observer : aCopy) {
                try {
                    observer.deliver(parameters);
                } catch (Exception e) {
                    changed = true;
                    observersList.remove(observer);
                    e.printStackTrace();
                }
            }
            if (changed) {
                synchronized (observers) {
                    // Reports the count left after removals, read under the lock.
                    onObserversChanged(subjectName, observers.get(subjectName).size());
                }
            }
        }
    }

    public void notify(Bundle parameters) {
        synchronized (observers) {
            onNotify(parameters);
        }
    }

    protected abstract String getSubjectKey(Bundle parameters);

    protected abstract void onObserverCountChanged(Bundle parameters, int old, int now);

    protected abstract void onObserversChanged(String subsjectName, int count);

    protected void onNotify(Bundle parameters) {
    }

    /**
     * Returns the live map itself, not a copy.
     */
    protected Object getObservers() {
        return observers;
    }
}
