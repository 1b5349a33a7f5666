/*
 * Receives progress, error and completion notices for one module at a time, each keyed by the
 * module's name.
 */
package sgt.utils.website.updator;

public interface ModuleListener {
    void onProgress(String moduleName, int progress);
    void onError(String moduleName);
    void onFinished(String moduleName);
}
