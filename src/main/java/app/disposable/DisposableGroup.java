/*
 * Collects Disposable instances so they can be disposed as one unit. add stores into a lazily
 * created list under the lock on this, delete and remove take one out, and dispose sets the
 * volatile flag and detaches the list inside the lock, then disposes every entry outside it. After
 * dispose, add disposes its argument at once and returns false, and delete returns false.
 */
package app.disposable;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Keeps disposables in a list and disposes all of them together.
 * Once disposed, any disposable added later is disposed right away.
 */
public final class DisposableGroup implements Disposable, DisposableContainer {
  /**
   * Created on the first add and set back to null by dispose; only read or changed while holding
   * the lock on this.
   */
  List<Disposable> disposables;
  /**
   * Volatile so the unlocked early checks see a dispose made on another thread; each check is
   * repeated inside the lock before acting.
   */
  volatile boolean disposed;

  public DisposableGroup() {
  }

  @Override
  public boolean add(Disposable compositeDisposable) {
    ObjectHelper.requireNonNull(compositeDisposable, "d is null");
    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          List<Disposable> set = disposables;
          if (set == null) {
            set = new LinkedList<>();
            disposables = set;
          }
          set.add(compositeDisposable);
          return true;
        }
      }
    }

    // Reached only when the group is already disposed, so the argument is disposed instead of
    // being kept.
    compositeDisposable.dispose();
    return false;
  }

  @Override
  public boolean remove(Disposable disposable) {
    if (delete(disposable)) {
      disposable.dispose();
      return true;
    }
    return false;
  }

  @Override
  public boolean delete(Disposable disposable) {
    ObjectHelper.requireNonNull(disposable, "Disposable item is null");
    if (disposed) {
      return false;
    }
    synchronized (this) {
      if (disposed) {
        return false;
      }

      List<Disposable> set = disposables;
      if (set == null || !set.remove(disposable)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Non-fatal failures are collected so every entry still gets disposed; a single failure is
   * rethrown through wrapOrThrow, two or more become one CompositeException.
   */
  void disposeAll(List<Disposable> disposables) {
    if (disposables == null) {
      return;
    }
    List<Throwable> errors = null;
    for (Disposable ad : disposables) {
      try {
        ad.dispose();
      } catch (Throwable ex) {
        Exceptions.throwIfFatal(ex);
        if (errors == null) {
          errors = new ArrayList<Throwable>();
        }
        errors.add(ex);
      }
    }
    if (errors != null) {
      if (errors.size() == 1) {
        throw ExceptionHelper.wrapOrThrow(errors.get(0));
      }
      throw new CompositeException(errors);
    }
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }
    List<Disposable> set;
    synchronized (this) {
      if (disposed) {
        return;
      }
      disposed = true;
      set = disposables;
      disposables = null;
    }

    // Runs on the detached list after the lock is released; a concurrent dispose has already
    // returned because the flag is set.
    disposeAll(set);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }
}
