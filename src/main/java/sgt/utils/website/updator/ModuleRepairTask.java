/*
 * Continues a repair after Updator.repairModule has fetched the module's remote detail list into
 * tempFile. The fetched list only has to parse. What gets downloaded is the pending list of
 * missing files that repairModule built from the local detail list. One batch download is then
 * started and handed to ModuleRepairDownloadListener, which updates progress, moves the detail
 * list into place and records remoteInfo. Errors from either download end in giveUp, which calls
 * finishUpdate under the Updator.class lock and then reports onFailed.
 */
package sgt.utils.website.updator;

import app.util.AppLogger;
import app.utils.filehelper.FileDownloadTask;
import app.webapi.HtmlPathBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

class ModuleRepairTask implements FileDownloadTask.ProgressListener {
    final String moduleName;
    final ModuleInfo remoteInfo;
    final ModuleInfo localInfo;
    final File tempFile;
    final Updator updator;
    final Updator.UpdateListener listener;
    /**
     * Entries missing from disk, as collected by repairModule; the only library entries in it are
     * the ones for the current bitness.
     */
    final List<RemoteFileEntry> pending;
    int progress;

    ModuleRepairTask(Updator updator, String moduleName, Updator.UpdateListener listener, File tempFile,
            ModuleInfo localInfo, ModuleInfo remoteInfo, List<RemoteFileEntry> pending) {
        this.updator = updator;
        this.moduleName = moduleName;
        this.listener = listener;
        this.tempFile = tempFile;
        this.localInfo = localInfo;
        this.remoteInfo = remoteInfo;
        this.pending = pending;
        progress = 0;
    }

    /**
     * The repository is touched under Updator.class, the same lock that updateModule and
     * repairModule hold.
     */
    final void giveUp() {
        AppLogger.trace("Updator", "giveup updateModule.");

        synchronized (Updator.class) {
            updator.infoRepository.finishUpdate(moduleName);
        }

        listener.onFailed();
    }

    @Override
    public void onProgress(int nowCount, int totalCount, long totalSize, long nowSize) {
        // Only the last callback matters: the single detail list is complete when nowCount equals
        // totalCount.
        if (nowCount != totalCount) {
            return;
        }
        AppLogger.trace("Updator", "updateModule remoteDetialFile Downloaded.");
        // The parsed entries are thrown away; this call only checks that the file is a complete
        // list.
        if (!tempFile.exists() || !RemoteFileEntry.parseDetailFile(tempFile, new ArrayList<RemoteFileEntry>())) {
            giveUp();
            return;
        }

        // Keeps the installed library names on the record that will replace the local one.
        if (localInfo != null) {
            remoteInfo.setExecutableFileName(localInfo.getExecutableFileName());
            remoteInfo.setExecutableFileNameFor64(localInfo.getExecutableFileNameFor64());
        }

        FileDownloadTask dsf2 = new FileDownloadTask();
        dsf2.setUseCaches(false); // always latest
        for (RemoteFileEntry f : pending) {
            String filePath = f.getName().replaceAll("\\\\", "/");
            File localFile = null;
            // Library entries go back to the installedLibrary location. These checks repeat the
            // bitness filter that repairModule applied, so localFile is set for every entry in
            // pending.
            if (updator.libFilter.matches(filePath) == false) {
                localFile = new File(updator.downloadDir, filePath);
            } else {
                if (ModelHelper.getBoolean(GlobalModel.ProcessKeys.use64bitNativeLib)) {
                    if (filePath.contains("libgame_64.so")) {
                        localFile = updator.installedLibrary(localInfo, filePath);
                    }
                } else {
                    if (filePath.contains("libgame_32.so")) {
                        localFile = updator.installedLibrary(localInfo, filePath);
                    }
                }
            }

            // Skips paths that resolve outside downloadDir, or outside installDir for libraries,
            // such as a name containing ../ segments.
            if (localFile != null && !isInsideDir(updator.libFilter.matches(filePath) ? updator.installDir : updator.downloadDir, localFile)) {
                AppLogger.warn("Updator", String.format("skip file outside module dir: %s", filePath));
                continue;
            }

            dsf2.addSizedItem(WebsiteFacade.getInstance().getValue(2) + HtmlPathBuilder.buildHtmlPath(filePath),
                    localFile, f.getSize());
        }
        // Progress starts at zero here, so a repair reports only the file and finish shares.
        dsf2.start(new ModuleRepairDownloadListener(this));
    }

    /**
     * Uses the same containment test as ModuleUpdateTask: the canonical path must start with the
     * canonical base plus a separator, and an IOException counts as outside.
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
