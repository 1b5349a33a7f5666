/*
 * Declares the operations of an app-wide website service and holds its one instance. The first
 * subclass object constructed is recorded and returned by getInstance, and later objects are never
 * recorded. getInstance returns null until some subclass has been constructed.
 */
package sgt.utils.website;

import android.os.RemoteException;

import sgt.utils.website.observer.IObserver;
import sgt.utils.website.updator.ModuleManager;

import crypto.AesCipher;

public abstract class WebsiteFacade {

  private static WebsiteFacade instance = null;

  public abstract void setValue(int key, String value) throws RemoteException;
  
  public abstract void syncWebsite();

  public abstract void addObserver(final IObserver observer) throws RemoteException;

  public abstract void removeObserver(final IObserver observer) throws RemoteException;

  public abstract AesCipher getConfig();

  public abstract ModuleManager getUpdator();

  public abstract String getValue(int key);

  public abstract boolean isUpdatorReady();

  public abstract void initConfig(String key, String iv) throws RemoteException;

  public abstract boolean hasSocketTimestamp();

  protected WebsiteFacade() {
    if (instance == null) {
      instance = this;
    }
  }

  public static WebsiteFacade getInstance() {
    return instance;
  }
}
