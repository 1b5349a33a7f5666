/*
 * Implements the facade as a process-wide single instance. initialize loads native libraries,
 * creates the instance, which the base constructor records, then starts module sync and registers
 * the service objects. String values with integer keys are cached in memory, backed by one JSON
 * object stored in a model entry. initConfig builds the AES cipher. Observers, updater state and
 * the timestamp flag come from ServiceRegistry. Access to the cache and the cipher synchronizes on
 * the instance.
 */
package sgt.utils.website;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import app.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import data.ContextFactory;

import sgt.utils.website.internal.FdsFacade;
import sgt.utils.website.internal.ServiceRegistry;
import sgt.utils.website.internal.SubjectManager;
import sgt.utils.website.internal.SubjectManagerImpl;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.IObserver;
import sgt.utils.website.updator.ModuleManager;
import sgt.utils.website.updator.UpdatorModuleManager;

import crypto.AesCipher;

import sync.ModuleSync;

public class Website extends WebsiteFacade {
  /**
   * Read-through cache of stored values, filled by setValue and by successful getValue reads and
   * never cleared.
   */
  private SparseArray<String> valueCache = new SparseArray<String>();
  private AesCipher config = null;
  private Map<Object, Object> extras = new HashMap<Object, Object>();

  private Website() {
  }

  /**
   * Returns early once an instance exists. The constructor records the instance before initModule
   * and ServiceRegistry.init run, so a call made after a partly failed setup also returns early.
   */
  public static void initialize(final boolean hasSocketTimestamp, final Context context) {
    if (getInstance() != null) return;
    final Website website;
    System.loadLibrary("Utils");
    AppLogger.debug("Website", "loadLibrary Utils ok.");
    AppLogger.debug("Website", "createWebsiteInstance.");
    website = new Website();
    System.loadLibrary("O8AppOnApp");
    AppLogger.debug("Website", "loadLibrary O8AppOnApp ok.");
    website.initModule(context);
    ServiceRegistry.init(
        new FdsFacade(hasSocketTimestamp),
        new SubjectManagerImpl(),
        new ContextFactory(context),
        new UpdatorModuleManager(context));
  }
  
  @Override
  public void syncWebsite() {
    AppLogger.debug("Website", "Website.sync...");
    ModuleSync.sync();
  }

  void initModule(final Context context) {
    ModuleSync.init(context);
  }
  
  @Override
  public void setValue(int key, String value) throws RemoteException {
    // The cache is written first, then the stored JSON is read, the key is set as its decimal
    // string and the whole object is written back. For example, setValue(7, "a") on {"3":"b"}
    // stores {"3":"b","7":"a"}. If the stored JSON is malformed, the store is left unchanged while
    // the cache keeps the new value.
    synchronized (this) {
      valueCache.put(key, value);
      try {
        final DataEntry dataEntry = GlobalModel.Website.values;
        String v = ModelHelper.getString(dataEntry);
        JSONObject config = null;
        if (v == null || v.length() == 0)
          config = new JSONObject();
        else
          config = new JSONObject(v);
        config.put(String.valueOf(key), value);
        ModelHelper.setString(dataEntry, config.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void addObserver(IObserver observer) throws RemoteException {
     String name = observer.getTargetName();
     Bundle bundle = observer.getParams();
     AppLogger.debug("Observer", "addObserver : " + name + " " + bundle);
     ServiceRegistry.getSubjectManager().addObserver(name, observer, bundle);
  }

  @Override
  public AesCipher getConfig() {
    synchronized (this) {
      return this.config;
    }
  }
  
  @Override
  public String getValue(int key) {
    // A cache hit skips the store. On a miss, a key absent from the JSON makes getString throw;
    // null is then returned and nothing is cached, so the next call reads the store again.
    synchronized (this) {
      String value = valueCache.get(key);
      if (value != null) {
        return value;
      }
      try {
        String v = ModelHelper.getString(GlobalModel.Website.values);
        JSONObject config = null;
        if (v == null || v.length() == 0)
          config = new JSONObject();
        else
          config = new JSONObject(v);
        value = config.getString(String.valueOf(key));
        valueCache.put(key, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return value;
    }
  }

  @Override
  public boolean isUpdatorReady() {
    if (ServiceRegistry.getConnection() != null)
      return ServiceRegistry.getConnection().isConnected();
    return false;
  }

  /**
   * Replaces any earlier cipher; getConfig returns null until this runs.
   */
  @Override
  public void initConfig(String key, String iv) throws RemoteException {
    synchronized (this) {
      config = new AesCipher();
      config.setKey(key, iv);
    }
  }

  /**
   * Reports the connection's debug-mode flag, not the value passed to initialize, and is false
   * without a connection.
   */
  @Override
  public boolean hasSocketTimestamp() {
    if (ServiceRegistry.getConnection() != null)
      return ServiceRegistry.getConnection().isDebugMode();
    return false;
  }

  /**
   * A null observer or a missing subject manager is ignored.
   */
  @Override
  public void removeObserver(IObserver observer) throws RemoteException {
    final SubjectManager subjectManager = ServiceRegistry.getSubjectManager();
    if (subjectManager != null && observer != null) {
      subjectManager.removeObserver(observer.getTargetName(), observer, observer.getParams());
    }
  }

  @Override
  public ModuleManager getUpdator() {
    return ServiceRegistry.getUpdator();
  }

}
