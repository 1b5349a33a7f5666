/*
 * Coordinates module downloads. It refreshes the remote version list, updates or repairs one
 * module at a time, and answers questions about local modules and their installed paths. Version
 * records live in a VersionManager, and most accesses to it, along with the busy flag, hold
 * Updator.class, the same lock the task and listener classes take. verifyAllModules downloads the
 * version list and applies it when its digest changes. updateModule and repairModule each fetch a
 * remote detail list and then hand off to ModuleUpdateTask or ModuleRepairTask, which do the rest
 * asynchronously.
 */
package sgt.utils.website.updator;

import android.text.TextUtils;

import app.util.AppLogger;
import app.webapi.HtmlPathBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.utils.filehelper.FileDownloadTask;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import codec.Base64Codec;

final class Updator {
    public interface VerifyCallback {
        void onSuccess();
        void onFailure(Exception e);
    }
    public interface UpdateListener {
        void onProgress(int progress);
        void onComplete();
        void onFailed();
    }
    
    /**
     * Decides which detail-list paths are native libraries. Those are installed flat under
     * installDir by base name, while every other path goes under downloadDir with its relative
     * path.
     */
    interface PathMatcher {
        boolean matches(String path);
    }

	public class UpdatorBusyException extends Exception {
		private static final long serialVersionUID = -2589475173120195793L;
	}
	
	public class DoNotNeedUpdateException extends Exception {
		private static final long serialVersionUID = -1698566646122821347L;
	}
	
	/**
	 * Root for installed native libraries, laid out as installDir/storagePath/baseName.
	 */
	File installDir;
	/**
	 * Root for non-library files, which keep their relative path from the detail list.
	 */
	File downloadDir;
	/**
	 * Holds each module's current detail list, named by the ModuleInfo detail file name.
	 */
	File detailDir;
	/**
	 * Receives freshly downloaded detail lists and the version list before they are moved or
	 * deleted.
	 */
	private File tempDir;
	/**
	 * Set only while verifyAllModules runs. During that time updateModule and repairModule refuse
	 * to start, and getModuleState reports verifying. It is written and checked under
	 * Updator.class.
	 */
	private volatile boolean busy;
	VersionManager infoRepository;

	PathMatcher libFilter;
	/**
	 * Progress shares that the tasks add in order: detail list parsed, old files removed, files
	 * downloaded, module recorded. With 5, 5, 80 and 10, a full update reports 5 and 10, then up
	 * to 90 and 100; a repair reports only the file and finish shares.
	 */
	int detailProgressWeight;
	int listProgressWeight;
	int fileProgressWeight;
	int finishProgressWeight;
	
	public Updator(File installDir, File downloadDir, File detailDir, File tempDir, String remoteVersionsXMLName,
			PathMatcher libFilter, int detailProgressWeight, int listProgressWeight, int fileProgressWeight, int finishProgressWeight) {
		busy = false;
		this.installDir = installDir;
		this.downloadDir = downloadDir;
		this.detailDir = detailDir;
		this.tempDir = tempDir;
		this.libFilter = libFilter;
		this.detailProgressWeight = detailProgressWeight;
		this.listProgressWeight = listProgressWeight;
		this.fileProgressWeight = fileProgressWeight;
		this.finishProgressWeight = finishProgressWeight;

		// Creates every root up front, so they exist before VersionManager is built on them.
		this.installDir.mkdirs();
		this.downloadDir.mkdirs();
		this.detailDir.mkdirs();
		this.tempDir.mkdirs();
		
		infoRepository = new VersionManager(this.installDir, this.downloadDir, this.detailDir, remoteVersionsXMLName);
	}
	
	/**
	 * Reports whether every file in the local detail list is on disk, checking libraries only for
	 * the current bitness. Unlike the other queries, it does not take the Updator.class lock.
	 */
	public Boolean isModuleDownloaded(String name) {
	    ModuleInfo info = infoRepository.getLocalModule(name);
        // A module with no local info or no detail file name is rejected with a
        // NullPointerException that names the module and its remote record, if there is one.
        if (info == null
                || TextUtils.isEmpty(info.getDetailFileName())) {
            ModuleInfo remoteInfo = infoRepository.getRemoteModule(name);
            throw new NullPointerException("moduleName :" + name + "remoteModuleInfo :" + (null == remoteInfo ? "null" : remoteInfo.getModuleName()));
        }

        File localDetailFile = new File(detailDir, info.getDetailFileName());
        Boolean downloaded = true;
        List<RemoteFileEntry> remoteFiles = new ArrayList<RemoteFileEntry>();
        if (localDetailFile.exists()) {
            RemoteFileEntry.parseDetailFile(localDetailFile, remoteFiles);
        }

        for (RemoteFileEntry file : remoteFiles) {
            String filePath = file.getName().replaceAll("\\\\", "/");
            // Non-library entries must exist under downloadDir at their relative path.
            if (libFilter.matches(filePath) == false) {
                // download items
                if (new File(downloadDir, filePath).exists() == false) {
                    downloaded = false;
                    continue;
                }
            } else {
                // Only the library that matches use64bitNativeLib is required; the other
                // architecture's file is never expected on disk.
                if (ModelHelper.getBoolean(GlobalModel.ProcessKeys.use64bitNativeLib)) {
                    if (filePath.contains("libgame_64.so") == false) {
                        continue;
                    }
                } else {
                    if (filePath.contains("libgame_32.so") == false) {
                        continue;
                    }
                }
                // install items
                if (installedLibrary(info, filePath).exists() == false) {
                    downloaded = false;
                    continue;
                }
            }
        }

        return downloaded;
	}

	/**
	 * Fetches only files missing from disk and leaves existing ones unchecked. The busy check and
	 * the scan run under Updator.class, and ModuleRepairTask continues from there.
	 */
	public void repairModule(final String moduleName, final UpdateListener listener) throws UpdatorBusyException, DoNotNeedUpdateException, IOException {
        synchronized(Updator.class) {
            if (busy) {
                throw new UpdatorBusyException();
            }

            final ModuleInfo remoteInfo = infoRepository.getRemoteModule(moduleName);
            final ModuleInfo localInfo = infoRepository.getLocalModule(moduleName);
            if (remoteInfo == null) {
                throw new DoNotNeedUpdateException();
            }

            // collect broken items.
            final List<RemoteFileEntry> pending = new ArrayList<RemoteFileEntry>();

            final File localDetailFile = new File(detailDir, localInfo.getDetailFileName());
            List<RemoteFileEntry> remoteFiles = new ArrayList<RemoteFileEntry>();
            // Without the local detail list there is nothing to scan, so the listener fails at
            // once and nothing is downloaded.
            if (!localDetailFile.exists()) {
                listener.onFailed();
                return;
            }

            RemoteFileEntry.parseDetailFile(localDetailFile, remoteFiles);
            // Same scan as isModuleDownloaded, except that missing entries are collected instead
            // of just lowering a flag.
            for (RemoteFileEntry file : remoteFiles) {
                String filePath = file.getName().replaceAll("\\\\", "/");
                if (libFilter.matches(filePath) == false) {
                    // download items
                    if (new File(downloadDir, filePath).exists() == false) {
                        pending.add(file);
                    }
                } else {
                    if (ModelHelper.getBoolean(GlobalModel.ProcessKeys.use64bitNativeLib)) {
                        if (filePath.contains("libgame_64.so") == false) {
                            continue;
                        }
                    } else {
                        if (filePath.contains("libgame_32.so") == false) {
                            continue;
                        }
                    }
                    // install items
                    if (installedLibrary(localInfo, filePath).exists() == false) {
                        pending.add(file);
                    }
                }
            }
            
            // fetch the remote detail file first
            final String eventName = remoteInfo.getDetailFileName();
            // The remote detail list is fetched into tempDir. ModuleRepairTask checks that it
            // parses, and ModuleRepairDownloadListener later moves it into detailDir.
            final File tempFile = new File(tempDir, eventName);
            
            FileDownloadTask dsf1 = new FileDownloadTask();
            dsf1.setUseCaches(false);
            dsf1.addItem(WebsiteFacade.getInstance().getValue(2) + HtmlPathBuilder.buildHtmlPath(eventName), tempFile);
            
            final ModuleRepairTask task = new ModuleRepairTask(this, moduleName, listener, tempFile, localInfo, remoteInfo, pending);
            dsf1.startSingle(task);
        }
    }

	public String getModule32Path(String moduleName) {
        return getModulePath(moduleName, "32");
    }

    /** Where ModuleUpdateTask installs a native library of the module: under its storage path, by base name. */
    File installedLibrary(ModuleInfo info, String filePath) {
        return new File(new File(installDir, info.getStorageRelativePath()), new File(filePath).getName());
    }

    /**
     * Builds installDir/storagePath/name, picking the 64- or 32-bit library name by bit. For
     * example, /x/inst with storage path m1, bit 64 and libgame_64.so gives
     * /x/inst/m1/libgame_64.so. Any other bit leaves a trailing separator, and a module with no
     * local info gives null.
     */
    public String getModulePath(String moduleName, String bit) {
        synchronized(Updator.class) {
            ModuleInfo info = infoRepository.getLocalModule(moduleName);
            String path = null;
            if (info != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(installDir.getAbsolutePath());
                builder.append(File.separator);
                builder.append(info.getStorageRelativePath());
                builder.append(File.separator);
                if (bit.equals("64")) {
                    builder.append(info.getExecutableFileNameFor64());
                } else if (bit.equals("32")) {
                    builder.append(info.getExecutableFileName());
                }
                path = builder.toString();
            }
    
            return path;
        }
    }

    public String getModule64Path(String moduleName) {
        return getModulePath(moduleName, "64");
    }

    public String getLocalVersion(String moduleName) {
        synchronized(Updator.class) {
            return infoRepository.getLocalVersion(moduleName);
        }
    }

    public File getModuleDownloadDir(String moduleName) {
        synchronized(Updator.class) {
            ModuleInfo info = infoRepository.getLocalModule(moduleName);
            File path = null;
            if (info != null) {
                path = new File(downloadDir, info.getStorageRelativePath());
            }
    
            return path;
        }
    }

	public ModuleVersionState getModuleState(String moduleName) {
        synchronized(Updator.class) {
            ModuleVersionState state = infoRepository.getModuleState(moduleName);
            // While a version-list refresh runs, every state except noDownloads and updating is
            // shown as verifying.
            if (busy && state != ModuleVersionState.noDownloads && state != ModuleVersionState.updating) {
                state = ModuleVersionState.verifying;
            }
            return state;
        }
    }

    public void refreshModules() {
        synchronized(Updator.class) {
            infoRepository.reset();
        }
    }

    public void removeModule(String moduleName) {
        synchronized(Updator.class) {
            infoRepository.removeModule(moduleName);
        }
    }
    
	/**
	 * Starts a full or incremental update. The state is read again and logged, the module is
	 * marked as updating, and the remote detail list is fetched into tempDir before
	 * ModuleUpdateTask takes over.
	 */
	public void updateModule(final String moduleName, final UpdateListener listener) throws UpdatorBusyException, DoNotNeedUpdateException, IOException {
		synchronized(Updator.class) {
			if (busy) {
				throw new UpdatorBusyException();
			}
			
			final ModuleVersionState state = infoRepository.getModuleState(moduleName);
			// Only modules in the noDownloads, needUpdate or unavailable state are updated; any
			// other state, including updating, is refused.
			if (state != ModuleVersionState.noDownloads && state != ModuleVersionState.needUpdate
					&& state != ModuleVersionState.unavailable) {
				throw new DoNotNeedUpdateException();
			}

			final ModuleInfo remoteInfo = infoRepository.getRemoteModule(moduleName);
			final ModuleInfo localInfo = infoRepository.getLocalModule(moduleName);
			if (remoteInfo == null) {
				throw new DoNotNeedUpdateException();
			}

			final ModuleVersionState currentState = infoRepository.getModuleState(moduleName);
			AppLogger.trace("Updator", String.format("module name[%s] Version State[%s]", moduleName, currentState));
			// Marked before the download starts; on failure, the task's giveUp calls finishUpdate
			// for the same module.
			infoRepository.markUpdating(moduleName);
			final String eventName = remoteInfo.getDetailFileName();
			final File tempFile = new File(tempDir, eventName);
			
			FileDownloadTask dsf1 = new FileDownloadTask();
			dsf1.setUseCaches(false); // always latest
			dsf1.addItem(WebsiteFacade.getInstance().getValue(2) + HtmlPathBuilder.buildHtmlPath(eventName), tempFile);
			final ModuleUpdateTask task = new ModuleUpdateTask(this, moduleName, listener, tempFile, localInfo, remoteInfo, currentState);
			dsf1.startSingle(task);
		}
	}
	
	/**
	 * Base64 MD5 of the last version list that was applied. It starts as null, so the first
	 * successful download is always applied.
	 */
	private String lastDigest = null;
	public void verifyAllModules(final VerifyCallback callback) throws UpdatorBusyException {
		synchronized(Updator.class) {
			if (busy) {
				throw new UpdatorBusyException();
			}
			// Blocks updates and repairs until the version-list download finishes or fails.
			busy = true;

			// Fixed temporary name; the file is deleted after either outcome.
			final File remoteFile = new File(tempDir, "RemoteVersionsFile.xml");
			FileDownloadTask dsf1 = new FileDownloadTask();
			dsf1.setUseCaches(false); // always latest
			dsf1.addItem(WebsiteFacade.getInstance().getValue(2) + HtmlPathBuilder.getResourceGameObjectListPath(), remoteFile);
			dsf1.startSingle(new FileDownloadTask.ProgressListener() {
				@Override
				public void onError(Exception e) {
					// Clears busy under the lock before reporting failure, so a retry started from
					// the callback is not refused.
					synchronized (Updator.class) {
						busy = false;
					}
					remoteFile.delete();
					callback.onFailure(e);
				}
				
				@Override
				public void onProgress(int nowCount, int totalCount, long totalSize, long nowSize) {
					if (nowCount != totalCount) {
						return;
					}

					AppLogger.trace("Updator", "verifyNewestVersionForAll fileDownloaded...");
					Exception error = null;
					synchronized(Updator.class) {
						// Cleared first, so the flag drops even if hashing or applying the list
						// throws.
						busy = false;
						try {
                            
								FileInputStream fis = new FileInputStream(remoteFile);
								MessageDigest md = MessageDigest.getInstance("MD5");
								DigestInputStream dis = new DigestInputStream(fis, md);

								byte[] buffer = new byte[8192];
	
								// read the file and update the hash calculation
								for (int r = dis.read(buffer, 0, buffer.length); r > 0; r = dis.read(buffer, 0, buffer.length)) {
									md.update(buffer, 0, r);
								}
	
								// close the input stream
								dis.close();
	
								// extract the hash value
								byte[] sha = md.digest();


								// Compared as Base64 text with the previous digest; an identical
								// file leaves the repository untouched.
								String str = Base64Codec.encode(sha);
								if (str.equals(lastDigest) == false) {
									lastDigest = str;
									// only reload versions when the file content changed
									infoRepository.applyRemoteVersions(remoteFile);
								}
                        
						} catch (Exception e) {
							error = e;
							e.printStackTrace();
						}
					}
					// The temp file and the callback are handled outside the lock. Any exception
					// from reading or applying the list becomes onFailure.
					remoteFile.delete();
					if (error != null) {
						callback.onFailure(error);
					} else {
						callback.onSuccess();
					}
				}
			});
		}
	}
}
