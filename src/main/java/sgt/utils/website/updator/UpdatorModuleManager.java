/*
 * Implements ModuleManager by building one Updator from Android storage directories and forwarding
 * each call to it. The constructor picks internal or external locations and a language subfolder.
 * The update and verify methods adapt Updator listeners to the caller's ModuleListener, passing
 * the module name along, and turn Updator's busy, no-update-needed and IO exceptions into a false
 * return.
 */
package sgt.utils.website.updator;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import app.util.AppLogger;
import app.utils.filehelper.FileUtils;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class UpdatorModuleManager implements ModuleManager {
	private Updator updator;

	public UpdatorModuleManager(Context context) {
		// The executable and version directories always live in the app's private "modules"
		// directory. Resource and cache move to external storage when it is available, and the
		// cache falls back to internal storage when getExternalCacheDir returns null.
		File executable = context.getDir("modules", Context.MODE_PRIVATE);
		File resource = null;
		File cache = null;
		if (FileUtils.isExternalStorageAvailable()) {
			resource = new File(context.getExternalFilesDir(null), "modules");
			cache = context.getExternalCacheDir();
			if (cache == null) {
				cache = context.getCacheDir();
			}
		} else {
			AppLogger.warn("External Storage not available!!!");
			resource = executable;
			cache = context.getCacheDir();
		}
		// .nomedia is created in the resource base before the language subfolder is appended; a
		// failure is only logged.
		File tmp = new File(resource, ".nomedia");
		try {
			tmp.createNewFile();
		} catch (IOException e) {
			AppLogger.warn(".nomedia can not create!!!\n" + e.getMessage());
		}
		String executableStr = "executable";
		String resourceStr = "resource";
		String versionStr = "version";
		String res = ModelHelper.getString(GlobalModel.CacheKeys.resourceLanguage);
		// With a stored resource language, e.g. "en", the three subpaths become "executable/en",
		// "resource/en" and "version/en", keeping each language's modules in separate directories.
		if (res != null && !res.isEmpty()) {
			executableStr = String.format("%s/%s", executableStr, res);
			resourceStr = String.format("%s/%s", resourceStr, res);
			versionStr = String.format("%s/%s", versionStr, res);
		}
		executable = new File(executable, executableStr);
		resource = new File(resource, resourceStr);
		File detail = new File(context.getDir("modules", Context.MODE_PRIVATE), versionStr);
		// Each storage mode has its own list name, so a list written while external storage was
		// available is not the file read when it is absent.
		String versionsFileName = "local_versions_internal";
		if (FileUtils.isExternalStorageAvailable()) {
			versionsFileName = "local_versions_external";
		}
		Updator.PathMatcher matcher = new Updator.PathMatcher() {
			@Override
			public boolean matches(String path) {
				// Suffixes are checked against the lowercased path with no leading dot, so
				// "lib/Core.SO" matches.
				String[] target = new String[] { "so", "jar", "apk", "dex" };
				for (String s : target) {
					if (path.toLowerCase().endsWith(s))
						return true;
				}
				return false;
			}
		};
		this.updator = new Updator(executable, resource, detail, cache, versionsFileName, matcher,
				3, 3, 93, 1);
	}

	@Override
	public boolean setUpdateCallback(final UpdateCallback callback) {
		try {
			// Starts verification of every module and passes the result to the caller through
			// callback. A busy Updator makes this return false instead.
			updator.verifyAllModules(new Updator.VerifyCallback() {

				@Override
				public void onFailure(Exception e) {
					e.printStackTrace();
					callback.onFailure();
				}

				@Override
				public void onSuccess() {
					callback.onSuccess();
				}
			});
			return true;
		} catch (Updator.UpdatorBusyException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String getModulePath(String moudleName) {
		File dir = updator.getModuleDownloadDir(moudleName);
		if (dir != null)
			return dir.getAbsolutePath();
		return null;
	}

	@Override
	public boolean updateModule(final String moduleName, final ModuleListener listener) {
		try {
			// A true return only means the update was started; progress, errors and completion
			// arrive through listener, tagged with moduleName.
			updator.updateModule(moduleName, new Updator.UpdateListener() {
				@Override
				public void onProgress(int progress) {
					listener.onProgress(moduleName, progress);
				}

				@Override
				public void onFailed() {
					listener.onError(moduleName);
				}

				@Override
				public void onComplete() {
					listener.onFinished(moduleName);
				}
			});
			return true;
		} catch (Updator.UpdatorBusyException e) {
			e.printStackTrace();
		} catch (Updator.DoNotNeedUpdateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Boolean verifyModule(final String moduleName, final ModuleListener listener) {
		try {
			// Verification is done through Updator.repairModule, reporting through the same
			// listener mapping as updateModule.
			updator.repairModule(moduleName, new Updator.UpdateListener() {
				@Override
				public void onProgress(int progress) {
					listener.onProgress(moduleName, progress);
				}

				@Override
				public void onFailed() {
					listener.onError(moduleName);
				}

				@Override
				public void onComplete() {
					listener.onFinished(moduleName);
				}
			});
			return true;
		} catch (Updator.UpdatorBusyException e) {
			e.printStackTrace();
		} catch (Updator.DoNotNeedUpdateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ModuleVersionState getState(String moduleName) {
		return updator.getModuleState(moduleName);
	}

	@Override
	public Boolean isUpToDate(String moduleName) {
		return updator.isModuleDownloaded(moduleName);
	}

	/**
	 * Returns getModule64Path's result. getModuleDir likewise returns getModule32Path, and
	 * getDetailPath returns the local version.
	 */
	@Override
	public String getVersion(String moduleName) {
		return updator.getModule64Path(moduleName);
	}

	@Override
	public void clearModule(String moduleName) {
		updator.removeModule(moduleName);
	}

	@Override
	public String getModuleDir(String moduleName) {
		return updator.getModule32Path(moduleName);
	}

	@Override
	public String getDetailPath(String moduleName) {
		return updator.getLocalVersion(moduleName);
	}

	@Override
	public void refreshAll() {
		updator.refreshModules();
	}
}
