/*
 * Tracks which modules are installed locally, what the server lists, and a state for each module,
 * in three concurrent maps. The constructor loads the local list. applyRemoteVersions then prunes
 * local modules the server no longer lists and marks the rest newest or needUpdate. An update is
 * expected to call markUpdating first, then addLocalModule and finishUpdate, because both only act
 * on a local entry while its state is updating. removeModule, addLocalModule and pruning write the
 * local list back to the versions file in versionDir.
 */
package sgt.utils.website.updator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.AppLogger;
import app.utils.filehelper.FileUtils;

final class VersionManager {
	/**
	 * localModules holds what is installed, remoteModules the last complete server list, and
	 * moduleStates an explicit state per module. getModuleState derives a state from the remote
	 * list for any module with none recorded.
	 */
	private Map<String, ModuleInfo> localModules = new ConcurrentHashMap<String, ModuleInfo>();
	private Map<String, ModuleInfo> remoteModules = new ConcurrentHashMap<String, ModuleInfo>();
	private Map<String, ModuleVersionState> moduleStates = new ConcurrentHashMap<String, ModuleVersionState>();
	private File executableDir;
	private File resourceDir;
	private File versionDir;
	private String versionsFileName;

	public VersionManager(File executableDir, File resourceDir, File versionDir, String versionsFileName) {
		this.executableDir = executableDir;
		this.resourceDir = resourceDir;
		this.versionDir = versionDir;
		this.versionsFileName = versionsFileName;

		File localVersionsFile = new File(versionDir, versionsFileName);
		loadLocalModules(localVersionsFile);
	}

	private void loadLocalModules(File localVersionsFile) {
		if (!localVersionsFile.exists()) {
			AppLogger.trace("Updator", "VersionManager no localVersionsFile.");
			return;
		}
		AppLogger.trace("Updator",
				String.format("VersionManager initLocalModules File size[%d].", localVersionsFile.length()));

		ModuleInfo.parseFile(localVersionsFile, localModules);

		// 验证本地文件的数据完整性
		Iterator<Map.Entry<String, ModuleInfo>> itr = localModules.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, ModuleInfo> entry = itr.next();
			// 这里不去判断相对路径所对应的文件存不存在
			String fileName = entry.getValue().getExecutableFileName();
			// Entries missing either executable name are dropped; the others start as verifying
			// until a remote list is applied.
			if (fileName == null)
				itr.remove();
			else if (entry.getValue().getExecutableFileNameFor64() == null) {
				itr.remove();
			} else {
				moduleStates.put(entry.getValue().getModuleName(), ModuleVersionState.verifying);
				AppLogger.trace("Updator",
						String.format("VersionManager Local ModuleInfo[%s].", entry.getValue().getModuleName()));
			}
		}
	}

	public String getLocalVersion(String moduleName) {
		if (localModules.containsKey(moduleName))
			return localModules.get(moduleName).getVersion();
		return null;
	}

	public ModuleVersionState getModuleState(String moduleName) {
		ModuleVersionState state = moduleStates.get(moduleName);
		// With no recorded state, a module the server lists is noDownloads and any other is
		// unavailable.
		if (state == null) {
			ModuleInfo remote = remoteModules.get(moduleName);
			if (remote != null) {
				state = ModuleVersionState.noDownloads;
			} else {
				state = ModuleVersionState.unavailable;
			}
		}
		return state;
	}

	/**
	 * 加载远程版本文件，删除远程已不存在的本地模块并更新各模块状态
	 * 
	 * @param remoteVersionsFile
	 */
	public void applyRemoteVersions(File remoteVersionsFile) {
		if (!remoteVersionsFile.exists()) {
			AppLogger.trace("Updator", "VersionManager no remoteVersionsFile.");
			return;
		}
		Map<String, ModuleInfo> remote = new HashMap<String, ModuleInfo>();
		// A partial or empty remote list is ignored and the previous remote map is kept, so a
		// cut-off list cannot cause local modules to be deleted.
		boolean whole = ModuleInfo.parseFile(remoteVersionsFile, remote);
		if (!whole || remote.size() == 0) {
			AppLogger.trace("Updator", "VersionManager no remoteVersions Datas.");
			return;
		}
		remoteModules = remote;
		// 删除列表中不存在的文件
		List<ModuleInfo> remove = new ArrayList<ModuleInfo>();
		remove.addAll(localModules.values());
		remove.removeAll(remoteModules.values());

		for (ModuleInfo mi : remove) {
			String moduleName = mi.getModuleName();
			deleteModuleDir(executableDir, mi.getStorageRelativePath());
			deleteModuleDir(resourceDir, mi.getStorageRelativePath());
			localModules.remove(moduleName);
			moduleStates.remove(moduleName);
			AppLogger.trace("Updator",
					String.format("remove module [%s] that is not exists at remoteVersions Datas.", moduleName));
		}
		if (remove.size() > 0) {
			// 保存新的本地模块到版本文件
			File localVersionsFile = new File(versionDir, versionsFileName);
			ModuleInfo.writeFile(localVersionsFile, localModules);
		}
		// Matching versions mark a module newest unless it is already unavailable; any difference,
		// older or newer, marks it needUpdate. Remote entries always have a version, since
		// parseFile drops those without one.
		for (ModuleInfo mi : localModules.values()) {
			String moduleName = mi.getModuleName();
			if (!remoteModules.containsKey(moduleName)) {
				AppLogger.trace("Updator",
						String.format("remove local module(%s) which remote already removed Fail!!!", moduleName));
				continue;
			}
			ModuleInfo remote_mi = remoteModules.get(moduleName);
			if (remote_mi.getVersion().equals(mi.getVersion())) {
				if (moduleStates.get(moduleName) != ModuleVersionState.unavailable) {
					moduleStates.put(moduleName, ModuleVersionState.newest);
				}
			} else {
				moduleStates.put(moduleName, ModuleVersionState.needUpdate);
			}
		}
	}

	/**
	 * The remote map is kept, so getModuleState still reports listed modules as noDownloads after
	 * a reset. If FileUtils.delete removed versionDir, the reload finds no file and the local list
	 * stays empty.
	 */
	public void reset() {
		FileUtils.delete(executableDir);
		FileUtils.delete(resourceDir);
		FileUtils.delete(versionDir);
		localModules.clear();
		moduleStates.clear();
		executableDir.mkdirs();
		resourceDir.mkdirs();
		versionDir.mkdirs();
		File localVersionsFile = new File(versionDir, versionsFileName);
		loadLocalModules(localVersionsFile);
	}

	public void removeModule(String moduleName) {
		ModuleInfo mi;
		if (localModules.get(moduleName) != null) {
			mi = localModules.get(moduleName);
		} else {
			// For a module not installed locally, its directories are still found through the
			// remote entry's storage path. With neither entry, a NullPointerException is thrown.
			mi = getRemoteModule(moduleName);
		}
		if (mi == null) {
			throw new NullPointerException("removeModule local and remote are null");
		}
		deleteModuleDir(executableDir, mi.getStorageRelativePath());
		deleteModuleDir(resourceDir, mi.getStorageRelativePath());
		localModules.remove(moduleName);
		moduleStates.remove(moduleName);
		File localVersionsFile = new File(versionDir, versionsFileName);
		ModuleInfo.writeFile(localVersionsFile, localModules);
	}

	/**
	 * With a local entry, the state is settled only while it is still updating: newest or
	 * needUpdate by version, or unavailable when the server no longer lists the module. Without a
	 * local entry, the state is removed, so getModuleState falls back to noDownloads or
	 * unavailable.
	 */
	public void finishUpdate(String moduleName) {
		ModuleInfo local_mi = localModules.get(moduleName);
		if (local_mi != null) {
			if (moduleStates.get(moduleName) != ModuleVersionState.updating)
				return;
			ModuleInfo remote_mi = remoteModules.get(moduleName);
			if (remote_mi != null) {
				if (local_mi.getVersion().equals(remote_mi.getVersion())) {
					moduleStates.put(moduleName, ModuleVersionState.newest);
				} else {
					moduleStates.put(moduleName, ModuleVersionState.needUpdate);
				}
			} else {
				moduleStates.put(moduleName, ModuleVersionState.unavailable);
			}
		} else {
			moduleStates.remove(moduleName);
		}
	}

	public void addLocalModule(ModuleInfo mi) {
		String moduleName = mi.getModuleName();
		// An entry is accepted only while markUpdating has left the module updating; otherwise
		// nothing changes and the list is not rewritten.
		if (moduleStates.get(moduleName) != ModuleVersionState.updating)
			return;
		localModules.put(moduleName, mi);
		ModuleInfo remote_mi = remoteModules.get(moduleName);
		if (remote_mi != null) {
			if (mi.getVersion().equals(remote_mi.getVersion())) {
				moduleStates.put(moduleName, ModuleVersionState.newest);
			} else {
				moduleStates.put(moduleName, ModuleVersionState.needUpdate);
			}
		} else {
			moduleStates.put(moduleName, ModuleVersionState.unavailable);
		}
		File localVersionsFile = new File(versionDir, versionsFileName);
		ModuleInfo.writeFile(localVersionsFile, localModules);
		AppLogger.trace("Updator", FileUtils.readFile(localVersionsFile));
	}

	public ModuleInfo getLocalModule(String moduleName) {
		return localModules.get(moduleName);
	}

	public ModuleInfo getRemoteModule(String moduleName) {
		return remoteModules.get(moduleName);
	}

	public void markUpdating(String moduleName) {
		moduleStates.put(moduleName, ModuleVersionState.updating);
	}

	private static void deleteModuleDir(File baseDir, String relativePath) {
		File target = new File(baseDir, relativePath);
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The target must resolve strictly inside baseDir. Appending the separator rejects the
			// base itself (an empty relative path) and siblings that share its prefix, e.g.
			// "modules2" next to "modules". Paths whose ".." segments resolve outside the base are
			// skipped too.
			if (!targetPath.startsWith(basePath + File.separator)) {
				AppLogger.trace("Updator", String.format("skip deleting path [%s] outside module dir.", relativePath));
				return;
			}
		} catch (IOException e) {
			AppLogger.trace("Updator", String.format("skip deleting path [%s]: %s", relativePath, e.getMessage()));
			return;
		}
		FileUtils.delete(target);
	}
}
