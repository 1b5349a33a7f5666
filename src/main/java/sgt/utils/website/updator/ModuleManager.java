/*
 * Declares per-module operations keyed by module name: refreshing and clearing modules, verifying
 * or updating one while reporting to a ModuleListener, querying its state, version and paths, and
 * registering an UpdateCallback.
 */
package sgt.utils.website.updator;

public interface ModuleManager {
    void refreshAll();

    void clearModule(String moduleName);

    Boolean verifyModule(String moduleName, ModuleListener listener);

    boolean updateModule(String moduleName, ModuleListener listener);

    Boolean isUpToDate(String moduleName);

    ModuleVersionState getState(String moduleName);

    String getVersion(String moduleName);

    String getModuleDir(String moduleName);

    String getModulePath(String moduleName);

    String getDetailPath(String moduleName);

    boolean setUpdateCallback(UpdateCallback callback);
}
