/*
 * Continues an update once Updator.updateModule has fetched the remote detail list into tempFile.
 * It parses that list, decides which files to fetch and which old files to remove, deletes them,
 * and then starts one batch download whose completion ModuleUpdateDownloadListener handles.
 * Progress builds up in the progress field across both objects: the detail and list shares are
 * added here, the file and finish shares in the listener. Every failure goes through giveUp, which
 * calls finishUpdate under the Updator.class lock and then onFailed.
 */
package sgt.utils.website.updator;

import app.util.AppLogger;
import app.utils.filehelper.FileDownloadTask;
import app.utils.filehelper.FileUtils;
import app.webapi.HtmlPathBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

class ModuleUpdateTask implements FileDownloadTask.ProgressListener {
    /**
     * The state captured when updateModule started; it decides between a full download and a diff.
     */
    private ModuleVersionState state;
    final String moduleName;
    final ModuleInfo remoteInfo;
    final ModuleInfo localInfo;
    final File tempFile;
    final Updator updator;
    final Updator.UpdateListener listener;
    /**
     * Running total sent to the listener; ModuleUpdateDownloadListener keeps adding to it.
     */
    int progress;

    ModuleUpdateTask(Updator updator, String moduleName, Updator.UpdateListener listener, File tempFile,
            ModuleInfo localInfo, ModuleInfo remoteInfo, ModuleVersionState state) {
        this.updator = updator;
        this.moduleName = moduleName;
        this.listener = listener;
        this.tempFile = tempFile;
        this.localInfo = localInfo;
        this.remoteInfo = remoteInfo;
        this.state = state;
        progress = 0;
    }

    final void giveUp() {
        AppLogger.trace("Updator", "giveup updateModule.");

        synchronized (Updator.class) {
            updator.infoRepository.finishUpdate(moduleName);
        }

        listener.onFailed();
    }

    @Override
    public void onProgress(int nowCount, int totalCount, long totalSize, long nowSize) {
        // Only the last callback matters: the detail list is complete when nowCount equals
        // totalCount.
        if (nowCount != totalCount) {
            return;
        }
        AppLogger.trace("Updator", "updateModule remoteDetialFile Downloaded.");
        if (!tempFile.exists()) {
            giveUp();
            return;
        }

        // Carries over the recorded library names, so an update that downloads no library still
        // points at the installed ones.
        if (localInfo != null) {
            remoteInfo.setExecutableFileName(localInfo.getExecutableFileName());
            remoteInfo.setExecutableFileNameFor64(localInfo.getExecutableFileNameFor64());
        }

        final List<RemoteFileEntry> files = new ArrayList<RemoteFileEntry>();
        final List<RemoteFileEntry> toDelete = new ArrayList<RemoteFileEntry>();
        final List<RemoteFileEntry> remoteFiles = new ArrayList<RemoteFileEntry>();
        boolean cleanAll = false;
        // An unreadable or cut-short detail list stops the update before any local file is
        // touched.
        if (!RemoteFileEntry.parseDetailFile(tempFile, remoteFiles)) {
            giveUp();
            return;
        }
        // A module that was never downloaded, or that has no local info, gets every remote entry,
        // and nothing is deleted.
        if (state == ModuleVersionState.noDownloads
                || localInfo == null) {
            AppLogger.trace("Updator", "first time download");
            files.addAll(remoteFiles);
        } else if (!localInfo.getStorageRelativePath().equals(remoteInfo.getStorageRelativePath())) {
            AppLogger.trace("Updator", "path change");
            files.addAll(remoteFiles);
            cleanAll = true;
        } else if (state == ModuleVersionState.unavailable) {
            AppLogger.trace("Updator", "old unavailable");
            files.addAll(remoteFiles);
            cleanAll = true;
        } else {
            AppLogger.trace("Updator", "compare...");
            // Otherwise only the differences are fetched. The old list is compared with the new
            // one by name (RemoteFileEntry.equals looks at the name only) and then by digest.
            final File localDetailFile = new File(updator.detailDir, localInfo.getDetailFileName());
            final List<RemoteFileEntry> localFiles = new ArrayList<RemoteFileEntry>();
            if (localDetailFile.exists()) {
                RemoteFileEntry.parseDetailFile(localDetailFile, localFiles);

                // toDelete ends up holding the entries named in the local list but not in the
                // remote one.
                toDelete.addAll(localFiles);
                toDelete.removeAll(remoteFiles);

                // After these three steps, files holds only names that are new in the remote list,
                // and localFiles holds names found in both. Example: local a, b, c and remote b,
                // c', d give toDelete a, localFiles b, c and files d.
                files.addAll(remoteFiles);
                localFiles.removeAll(toDelete);
                files.removeAll(localFiles);

                // Names found in both lists are fetched again only when their digests differ. In
                // the example c' has a new digest, so files becomes d, c'. The remote entry is the
                // one added.
                for (RemoteFileEntry f1 : localFiles) {
                    for (RemoteFileEntry f2 : remoteFiles) {
                        if (f1.equals(f2)) {
                            if (!f1.getDigest().equals(f2.getDigest())) {
                                // modified
                                AppLogger.trace("Updator",
                                        String.format("compare...[%s] need update...%s vs %s", f1.getName(),
                                        f1.getDigest(),
                                        f2.getDigest()));
                                files.add(f2);
                            }
                            break;
                        }
                    }
                }

            } else {
                // Without the old list nothing can be compared, so everything is fetched and
                // toDelete stays empty.
                AppLogger.warn("Updator", "localDetialFile not exists!");
                files.addAll(remoteFiles);
            }
        }

        // The detail share is reported once the list is decided. With weights 5, 5, 80 and 10 this
        // reports 5, then 10 after deletion, and the listener goes on to 90 and 100.
        progress += updator.detailProgressWeight;

        listener.onProgress(progress);
        if (cleanAll) {
            AppLogger.trace("Updator", String.format("module name[%s] delete all old file...", moduleName));
            // Uses localInfo's storage path, which in the path-change case is the old location.
            // localInfo is never null here, because the first branch catches null and does not set
            // cleanAll.
            File installPath = new File(updator.installDir, localInfo.getStorageRelativePath());
            File downloadPath = new File(updator.downloadDir, localInfo.getStorageRelativePath());
            FileUtils.delete(installPath);
            FileUtils.delete(downloadPath);
            // clear dynamic libraries info.
            remoteInfo.setExecutableFileName(null);
            remoteInfo.setExecutableFileNameFor64(null);
        } else {
            // Library entries are looked up in the install tree by base name, matching where the
            // download loop puts them; other entries live under downloadDir at their relative
            // path.
            for (RemoteFileEntry f : toDelete) {
                String filePath = f.getName().replaceAll("\\\\", "/");
                File fileToDelete;
                File baseDir;
                if (updator.libFilter.matches(filePath)) {
                    File installPath = new File(updator.installDir, localInfo.getStorageRelativePath());
                    fileToDelete = new File(installPath, new File(filePath).getName());
                    baseDir = updator.installDir;
                    // Removing any library clears both recorded library names; the download loop
                    // sets them again for the libraries it fetches.
                    remoteInfo.setExecutableFileName(null);
                    remoteInfo.setExecutableFileNameFor64(null);
                } else {
                    fileToDelete = new File(updator.downloadDir, filePath);
                    baseDir = updator.downloadDir;
                }
                // An entry whose resolved path leaves its base directory, for example through ../,
                // is left in place.
                if (!isInsideDir(baseDir, fileToDelete)) {
                    AppLogger.warn("Updator", String.format("skip file outside module dir: %s", filePath));
                    continue;
                }
                FileUtils.delete(fileToDelete);
                AppLogger.trace("Updator", String.format("delete old file: %s", fileToDelete.getAbsolutePath()));
            }
        }

        progress += updator.listProgressWeight;

        listener.onProgress(progress);
        FileDownloadTask dsf2 = new FileDownloadTask();
        dsf2.setUseCaches(false); // always latest
        for (RemoteFileEntry f : files) {
            String fileName = f.getName().replaceAll("\\\\", "/");
            File localFile;
            File baseDir;
            // Libraries are flattened to their base name under the new storage path, and that name
            // is recorded on remoteInfo. A name containing libgame_64.so goes to the 64-bit field,
            // and any other library goes to the 32-bit one. This happens before the bitness check,
            // so a name is recorded even for a library that is then skipped.
            if (updator.libFilter.matches(fileName)) {
                File installPath = new File(updator.installDir, remoteInfo.getStorageRelativePath());
                String dynamicLibFileName = new File(fileName).getName();
                localFile = new File(installPath, dynamicLibFileName);
                baseDir = updator.installDir;
                if (fileName.contains("libgame_64.so")) {
                    remoteInfo.setExecutableFileNameFor64(dynamicLibFileName);
                } else {
                    remoteInfo.setExecutableFileName(dynamicLibFileName);
                }
            } else {
                localFile = new File(updator.downloadDir, fileName);
                baseDir = updator.downloadDir;
            }
            
            // Skips the other architecture: with use64bitNativeLib set, any path containing
            // libgame_32 is left out, otherwise any path containing libgame_64. The test applies
            // to every entry, not just library matches.
            if (fileName.contains(ModelHelper.getBoolean(GlobalModel.ProcessKeys.use64bitNativeLib) ? "libgame_32" : "libgame_64")) {
                continue;
            }

            // Skips paths that resolve outside their base directory.
            if (!isInsideDir(baseDir, localFile)) {
                AppLogger.warn("Updator", String.format("skip file outside module dir: %s", fileName));
                continue;
            }

            // The URL is value 2 from WebsiteFacade joined with the HTML path built from the
            // relative name; the entry's size is passed along with it.
            dsf2.addSizedItem(
                    WebsiteFacade.getInstance().getValue(2) + HtmlPathBuilder.buildHtmlPath(fileName),
                    localFile,
                    f.getSize());
        }
        // Completion goes to ModuleUpdateDownloadListener, which shares this task's progress field
        // and listener.
        dsf2.start(new ModuleUpdateDownloadListener(this));
    }

    /**
     * Canonical paths resolve .. and links. The base gets a trailing separator, so a base of /a/dl
     * does not accept /a/dl2/x, and the base directory itself does not count as inside. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onError(Exception e) {
        giveUp();
    }
}
