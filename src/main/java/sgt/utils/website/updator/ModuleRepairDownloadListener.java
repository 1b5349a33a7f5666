/*
 * Follows the batch download that ModuleRepairTask starts and turns its byte counts into progress
 * on the task's listener. Once every file has arrived, it moves the fetched detail list into
 * detailDir and records remoteInfo as the local module. Any download error ends the repair through
 * the task's giveUp.
 */
package sgt.utils.website.updator;

import java.io.File;

import app.util.AppLogger;
import app.utils.filehelper.FileDownloadTask;
import app.utils.filehelper.FileUtils;

class ModuleRepairDownloadListener implements FileDownloadTask.ProgressListener {
    final ModuleRepairTask task;
    int lastPercent;

    ModuleRepairDownloadListener(ModuleRepairTask task) {
        this.task = task;
        lastPercent = 0;
    }

    @Override
    public void onProgress(int nowCount, int totalCount, long totalSize, long nowSize) {
        if (nowCount != totalCount) {
            if (nowSize > totalSize) {
                return;
            }

            // Maps bytes onto the file share of the progress. With fileProgressWeight 80, 300 of
            // 1000 bytes gives 24, which is reported on top of task.progress; an unchanged
            // percentage is not sent again.
            int percent = (int) (task.updator.fileProgressWeight * nowSize / totalSize);
            if (percent != lastPercent) {
                lastPercent = percent;
                task.listener.onProgress(task.progress + lastPercent);
            }

            return;
        }

        // All files are done. The repair task starts at zero, so the final report is the file
        // share plus the finish share.
        task.progress += task.updator.fileProgressWeight;

        String fileName = task.tempFile.getName();
        if (task.localInfo != null) {
            // A previous detail list with a different name is deleted, so it does not stay next to
            // the new one.
            if (!task.localInfo.getDetailFileName().equals(fileName)) {
                FileUtils.delete(new File(task.updator.detailDir, task.localInfo.getDetailFileName()));
            }
        }

        if (!FileUtils.moveFileToDir(task.tempFile, task.updator.detailDir)) {
            AppLogger.warn("Updator", String.format("move DetialFile fail [%s]", fileName));
        }

        // Recording the module uses the same Updator.class lock that Updator holds around its
        // repository calls.
        synchronized (Updator.class) {
            task.updator.infoRepository.addLocalModule(task.remoteInfo);
        }
        task.progress += task.updator.finishProgressWeight;
        task.listener.onProgress(task.progress);
        task.listener.onComplete();
    }

    @Override
    public void onError(Exception e) {
        task.giveUp();
    }
}
