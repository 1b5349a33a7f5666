/*
 * Tracks one native library loaded through the engine bridge. loadSo first unloads whatever path
 * is recorded. It then loads the new path and records it only when the returned text contains
 * "Success". The static block loads the GameLoader native library when the class is first used.
 */
package sgt.utils.loader;

import app.util.AppLogger;

public class GameLoader {
  private static boolean loaded = false;
  private static String loadedPath = null;
  public static boolean loadSo(final String path) {
    AppLogger.debug("GameLoader", "GameLoader.loadSo path: " + path);
    unloadSo();
    final String result = load(path);
    if (result.contains("Success")) {
      loaded = true;
      loadedPath = path;
    } else {
      loaded = false;
      loadedPath = null;
    }
    return loaded;
  }

  public static void unloadSo() {
    AppLogger.debug("GameLoader", "GameLoader.unloadSo path: " + loadedPath);
    // After a failed load nothing is recorded, so this does not call unload.
    if (loaded && loadedPath != null && loadedPath.length() > 0) {
      loaded = false;
      unload(loadedPath);
      loadedPath = null;
    }
  }

  // The native loader is not part of the project; the engine stand-in (org.cocos2dx.lib) loads.
  static private String load(final String path) { return org.cocos2dx.lib.Cocos2dxEngine.load(path); }
  static private String unload(final String path) { return org.cocos2dx.lib.Cocos2dxEngine.unload(path); }
  static {
    System.loadLibrary("GameLoader");
  }
}
