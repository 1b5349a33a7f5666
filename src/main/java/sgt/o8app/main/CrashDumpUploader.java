/*
 * Finds crash dump files under an app folder on external storage, renames each with game, version,
 * member and time details, and uploads them over FTP on a background thread. The static methods
 * expect this order: init builds the one instance and creates the folder, loadConfig parses the
 * FTP host, account and password arrays, collectDumps scans the folder into a shared queue, and
 * upload starts a thread that drains that queue. Each file goes up under a .temp name and is then
 * renamed to its final name. The local copy is deleted after the rename succeeds, or when the
 * remote file already exists.
 */
package sgt.o8app.main;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppLogger;
import app.util.DeviceInfo;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * Every static entry point except init dereferences ins, so init must run first or those calls
 * throw NullPointerException.
 */
public class CrashDumpUploader {

    //region [Field]
    @SuppressLint("StaticFieldLeak")
    private static CrashDumpUploader ins;

    //資料夾路徑
    private Context context = null;
    /**
     * Absolute path of the dump folder; it is also stripped from each local path to build the
     * remote path, so it must match the prefix returned by getAbsolutePath.
     */
    private String dumpDir = null;

    //ftp 設定
    private static String[] ftpHosts;
    /**
     * The three arrays are matched by index: host i goes with account i and password i; the upload
     * task reads only index 0.
     */
    private static String[] ftpAccounts;
    private static String[] ftpPasswords;
    /**
     * Set true only when all three JSON arrays parse; startUpload does nothing while it is false.
     */
    private boolean configured = false;

    //單檔大小限制
    private final int maxDumpSize = 5*1024*1024;
    //dmp 檔佇列
    private ConcurrentLinkedQueue<File> pendingFiles = new ConcurrentLinkedQueue<>();

    //追加計數器
    private int renameCount = 0;
    //endregion

    //region [Init][Config]
    public static void init(Context context){
        // Only the first call creates the instance; later calls, even with another Context, are
        // ignored.
        if (ins == null)
            ins = new CrashDumpUploader(context);
    }

    private CrashDumpUploader(Context context){
        this.context = context;
        createDumpDir();
    }

    //建立資料夾
    private void createDumpDir(){
        // The path is built by string concatenation of the app's external files directory and
        // "/GameCrashDump".
        dumpDir = context.getExternalFilesDir(null)+"/GameCrashDump";

        File dir = new File(dumpDir);//建立資料夾
        if (!dir.exists())
            dir.mkdirs();
    }
    //endregion

    //region [FTP][api]

    public static void loadConfig(){ ins.loadFtpConfig(); }
    public static String getDumpDir(){ return ins.dumpDir; }
    public static boolean collectDumps(){ return ins.scanDumpFiles(); }
    public static void upload(){ ins.startUpload(); }

    //載入 FTP 設定
    private void loadFtpConfig() {
        String domainsFtp = ConfigFacade.getString("game_crash_dump_domain", "[ \"ftp1.example\", \"ftp2.example\", \"ftp3.example\", \"ftp4.example\", \"ftp5.example\", \"ftp6.example\", \"ftp7.example\", \"ftp8.example\", \"ftp9.example\" ]");
        String accountFtp = ConfigFacade.getString("game_crash_dump_account", "[ \"example_user_a\", \"example_user_b\", \"example_user_b\", \"example_user_b\", \"example_user_b\", \"example_user_b\", \"example_user_b\", \"example_user_b\", \"example_user_a\" ]");
        String passwordFtp = ConfigFacade.getString("game_crash_dump_password", "[ \"YOUR_PASSWORD_A\", \"YOUR_PASSWORD_B\", \"YOUR_PASSWORD_B\", \"YOUR_PASSWORD_B\", \"YOUR_PASSWORD_B\", \"YOUR_PASSWORD_B\", \"YOUR_PASSWORD_B\", \"YOUR_PASSWORD_B\", \"YOUR_PASSWORD_A\" ]");

        // Malformed JSON in any value leaves configured false, while arrays parsed before the
        // failure stay assigned.
        try {
            JSONArray domainsJSON = new JSONArray(domainsFtp);
            ftpHosts = new String[domainsJSON.length()];
            for (int i=0; i < domainsJSON.length(); i++)
                ftpHosts[i] = domainsJSON.getString(i);

            JSONArray accountsJSON = new JSONArray(accountFtp);
            ftpAccounts = new String[accountsJSON.length()];
            for (int i=0; i < accountsJSON.length(); i++)
                ftpAccounts[i] = accountsJSON.getString(i);

            JSONArray passwordsJSON = new JSONArray(passwordFtp);
            ftpPasswords = new String[passwordsJSON.length()];
            for (int i=0; i < passwordsJSON.length(); i++)
                ftpPasswords[i] = passwordsJSON.getString(i);

            configured = true;
        } catch (JSONException e) {
            e.printStackTrace();
            configured = false;
            AppLogger.errorAndSend("GameCrashDump", "GameCrashDump init Error! "+e.toString());
        }
    }

    //掃描 dmp 檔案
    private boolean scanDumpFiles(){
        // The queue is cleared first so files queued by an earlier scan are not queued twice; the
        // result is true when at least one file was queued.
        pendingFiles.clear();
        File dir = new File(dumpDir);
        this.scanDirectory(dir);
        return !pendingFiles.isEmpty();
    }

    //掃描資料夾檔案
    private boolean scanDirectory(File dir) {
        boolean hasDmp = false;
        // 列舉所有檔案跟資料夾
        File[] entries = dir.listFiles();

        // listFiles returns null when the path is not a readable directory, which is handled like
        // an empty folder.
        if (entries != null && entries.length > 0) {
            for (File entry : entries) {
                //判斷目錄
                if (entry.isDirectory()) {
                    if (scanDirectory(entry)) hasDmp = true; // 遞迴處理子資料夾
                } else {
                    //判斷檔案是否為 .dmp
                    if (entry.isFile() && entry.getName().contains(".dmp") && entry.length() <= maxDumpSize) {
                        hasDmp = true;
                        File dumpFile = renameDump(entry);
                        pendingFiles.offer(dumpFile);//待上傳佇列
                    }
                }
            }
        }
        return hasDmp;
    }

    //上傳 dmp 至 FTP
    private void startUpload(){
        if (!configured) return;

        FtpUploadTask ftpTask = new FtpUploadTask();
        // Each call starts a new thread. ConcurrentLinkedQueue.poll hands each file to only one
        // thread, even if two tasks run at once.
        new Thread(ftpTask).start();
    }

    // FTP 上傳工作
    private class FtpUploadTask implements Runnable{
        //FTP
        private FTPClient ftpClient = new FTPClient();

        @Override
        public void run(){
            try {
                AppLogger.debug("GameCrashDump", "FTP connect start");//FTP 連線開始
                ftpClient.setConnectTimeout(15000);//socket 連線超時設定
                ftpClient.setDataTimeout(15000);//socket 資料超時設定
                ftpClient.setDefaultTimeout(15000);//socket 傳送超時設定

                // Only the first configured host and its matching account and password are used.
                ftpClient.connect(ftpHosts[0]);//連線 Domain
                ftpClient.login(ftpAccounts[0], ftpPasswords[0]);//登入 FTP

                while (!pendingFiles.isEmpty()){
                    //上傳目標佇列內的檔案
                    File uploadFile = pendingFiles.poll();

                    // poll can return null if another thread empties the queue between isEmpty and
                    // poll, so the loop stops there.
                    if (uploadFile == null){
                        AppLogger.error("GameCrashDump", "Dump file("+uploadFile+") poll is null");
                        break;
                    }

                    if (!uploadFile.exists()){
                        AppLogger.error("GameCrashDump", "Dump file("+uploadFile.getName()+") not exist");
                        continue;
                    }

                    String remoteRoot = "/";
                    // If the server refuses to change to the root directory, the polled file is
                    // skipped this run but stays on disk for the next scan.
                    if (ftpClient.changeWorkingDirectory(remoteRoot)){//切換到 FTP 根目錄
                        // Example: with dumpDir "/x/GameCrashDump" and local file
                        // "/x/GameCrashDump/game_A/f.dmp", the remote path is
                        // "/GameCrashDump/game_A/f.dmp".
                        String ftpFilePath = "/GameCrashDump" + uploadFile.getAbsolutePath().replace(dumpDir, "");//移除 dirPth 成 ftp file 路徑

                        //ftpFile 是否存在
                        if (remoteFileExists(ftpFilePath)) {//檔案存在
                            AppLogger.warn("GameCrashDump", "FTP file("+ftpFilePath+") is exist");
                            uploadFile.delete();
                            continue;
                        }

                        //暫存檔
                        String tempFtpFilePath = ftpFilePath.replace(".dmp", ".temp");

                        //上傳 ftpFile 成暫存檔
                        AppLogger.debug("GameCrashDump", "Upload FTP file("+tempFtpFilePath+") , Size("+uploadFile.length()+")");
                        // Writing to a .temp name and renaming afterwards means the final .dmp
                        // name appears on the server only for a complete upload; a leftover .temp
                        // from an earlier try is resumed or replaced by uploadFile.
                        if (uploadFile(uploadFile.getAbsolutePath(), tempFtpFilePath)){

                            //暫存檔改成 ftpFile
                            AppLogger.debug("GameCrashDump", "Rename FTP file("+ftpFilePath+")");
                            // On a failed upload or rename the local file is kept; since it has
                            // already been polled, it is retried only after the next collectDumps.
                            if (ftpClient.rename(tempFtpFilePath, ftpFilePath)){

                                uploadFile.delete();//刪除本地dmp

                                AppLogger.debugAndSend("GameCrashDump", "MemberID: "+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)+" ,上傳成功 , ftpFilePath("+ftpFilePath+") "+DeviceInfo.getInstance().getPhoneInfoText());

                            } else {
                                AppLogger.errorAndSend("GameCrashDump", "MemberID: "+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)+" ,rename 失敗 , ftpFilePath("+ftpFilePath+")");
                            }
                        } else {
                            AppLogger.errorAndSend("GameCrashDump", "MemberID: "+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)+" ,upload 失敗 , ftpFilePath("+ftpFilePath+")");
                        }
                    }
                }

                AppLogger.debug("GameCrashDump", "FTP disconnect");//FTP 連線中斷
                ftpClient.logout();
                ftpClient.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.errorAndSend("GameCrashDump", "MemberID: "+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)+" ,上傳失敗 Error: "+e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.errorAndSend("GameCrashDump", "MemberID: "+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)+" ,其他錯誤 Error: "+e.toString());
            }
        }

        //遞迴建立遠端目錄
        private boolean ensureRemoteDirs(String destination, FTPClient client) throws IOException {

            // The kept directory includes the trailing slash, e.g. "/GameCrashDump/game_A/f.temp"
            // gives "/GameCrashDump/game_A/". Paths are encoded as GBK bytes read back as
            // ISO-8859-1 so the bytes sent match the GBK control encoding.
            String directory = destination.substring(0, destination.lastIndexOf("/") + 1);// 目錄路徑
            if (directory.equalsIgnoreCase("/") || client.changeWorkingDirectory(new String(directory.getBytes("GBK"), "iso-8859-1")))
                return true;


            int start = 0;
            int end = 0;
            // Segments are walked relative to the current directory, which is "/" because run
            // changed to the root before uploading.
            if (directory.startsWith("/")) {
                start = 1;
            }
            end = directory.indexOf("/", start);

            // 逐層建立不存在的目錄
            while (true) {
                String subDirectory = new String(destination.substring(start, end).getBytes("GBK"), "iso-8859-1");

                if (!client.changeWorkingDirectory(subDirectory)) {
                    if (client.makeDirectory(subDirectory)) {
                        // Entering each directory after creating it leaves the client inside the
                        // target directory, which uploadFile relies on when it then uses only the
                        // bare file name.
                        client.changeWorkingDirectory(subDirectory);
                    } else {
                        AppLogger.debug("GameCrashDump","創建遠端目錄失敗");
                        return false;
                    }
                }

                // Trace for "/A/B/": start 1, end 2 gives "A"; start 3, end 4 gives "B"; start 5,
                // end -1 stops the loop.
                start = end + 1;
                end = directory.indexOf("/", start);

                // 檢查是否所有目錄都已建立完成
                if (end <= start) {
                    break;
                }
            }

            return true;
        }

        //FTP 檔案是否存在
        private boolean remoteFileExists(String remoteFilePath) {
            boolean exits = false;
            try {
                FTPFile[] files = ftpClient.listFiles(new String(remoteFilePath.getBytes("GBK"), "iso-8859-1"));
                // Only a listing with exactly one entry counts as existing. A listing error is
                // reported and treated as absent.
                if (files != null && files.length == 1)
                    exits = true;
            } catch (Exception e) {
                AppLogger.errorAndSend("GameCrashDump", "MemberID: "+ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)+" ,檢查 ftp 檔案失敗 Error:"+e.toString());
            }
            return exits;
        }

        //上傳檔案
        public boolean uploadFile(String locateFile, String targetFile) throws IOException {
            ftpClient.enterLocalPassiveMode();
            // Type 2 is the binary file type in Apache Commons Net, so dump bytes are sent
            // unchanged.
            ftpClient.setFileType(2);
            ftpClient.setControlEncoding("GBK");

            //檔案名稱處理
            String remoteFile = targetFile;
            if (targetFile.contains("/")) {
                remoteFile = targetFile.substring(targetFile.lastIndexOf("/") + 1);

                // 確保遠端目錄存在，若不存在則建立目錄
                if (!ensureRemoteDirs(targetFile, ftpClient))
                    return false;
            }

            FTPFile[] files = ftpClient.listFiles(new String(remoteFile.getBytes("GBK"), "iso-8859-1"));
            // A remote file of the same name is a partial or earlier upload. Example: local 1000
            // bytes and remote 400 bytes resumes at 400 and sends the remaining 600; equal sizes
            // count as done without sending anything.
            if (files.length == 1) {//檔案已存在
                long remoteSize = files[0].getSize();
                long localSize = (new File(locateFile)).length();

                if (remoteSize == localSize) {//ftp file 與 local file 大小相等
                    return true;
                }

                File f1 = new File(locateFile);
                boolean result = transferFile(remoteFile, f1, ftpClient, remoteSize);//從 FTP file size 的地方開始上傳

                // If resuming fails, the remote file is deleted and the whole file is sent from
                // offset 0; if the delete fails, the upload is reported as failed.
                if (!result){
                    if (ftpClient.deleteFile(remoteFile)) {//刪除失敗的 FTP file
                        result = transferFile(remoteFile, f1, ftpClient, 0);//從 0 開始重新上傳
                    }else{
                        return false;
                    }
                }

                return result;

            } else {//檔案不存在

                File f1 = new File(locateFile);//建立檔案
                boolean result = transferFile(remoteFile, f1, ftpClient, 0);//從 0 開始上傳

                return result;
            }
        }

        //開始傳輸檔案
        private boolean transferFile(String remoteFile, File file, FTPClient ftpClient, long startPos) throws IOException {
            long fileLength = file.length();
            long currentSize = startPos;
            long currentPercent = 0;
            // 小於 100 bytes 的檔案以 1 byte 為單位，避免除以 0
            long onePercentSize = Math.max(fileLength / 100, 1);

            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // The restart offset must be set before the store command that uses it.
            if (startPos > 0) {
                // Commons Net sends this offset as REST before the STOR issued by storeFileStream,
                // so it must be set first.
                ftpClient.setRestartOffset(startPos);
            }
            //建立 outputStream
            OutputStream outputStream = ftpClient.storeFileStream(new String(remoteFile.getBytes("GBK"), "iso-8859-1"));

            if (startPos > 0) {
                currentPercent = startPos / onePercentSize;
                // Seeking to the same offset keeps the local read aligned with the bytes already
                // on the server, and progress starts at the matching percentage.
                raf.seek(startPos);
            }

            // 進行檔案寫入
            byte[] b = new byte[1024];
            int n;
            while ((n = raf.read(b)) != -1) {
                outputStream.write(b, 0, n);
                currentSize += n;

                long currentDiv = currentSize / onePercentSize;
                // A progress line is logged only when the whole-percent step changes, not on every
                // 1 KB block.
                if (currentDiv != currentPercent) {
                    currentPercent = currentDiv;
                    //進度模組
                    AppLogger.debug("GameCrashDump", "upload process:"+currentPercent);
                }
            }

            //動作結束
            outputStream.flush();//清除緩存
            raf.close();
            // The data stream must be closed before completePendingCommand, which reads the
            // server's final reply for the transfer.
            outputStream.close();

            //確認動作
            boolean result = ftpClient.completePendingCommand();

            if (result){
                return true;
            } else {
                return false;
            }
        }
    }
    //endregion

    //region [Rename]

    //重新命名檔名(記錄資訊)
    private File renameDump(File dumpFile){
        // The original file is returned when no rename is needed or when renaming fails.
        File resultFile = dumpFile;

        String filePath = dumpFile.getAbsolutePath();
        String[] filePaths = filePath.split("/");

        String gameName = "unknow";
        String gameVersion = "unknow";
        // Example: a path segment "game_Poker" gives gameName "Poker" and "GameVersion_3" gives
        // version "3"; a later matching segment overrides an earlier one, and "unknow" remains
        // when none match.
        for (String path : filePaths){
            if (path.contains("game_"))
                gameName = path.replace("game_","");

            if (path.contains("GameVersion_"))
                gameVersion = path.replace("GameVersion_","");
        }

        //會員id
        String memberId = String.valueOf(ModelHelper.getInt(GlobalModel.ProfileKeys.memberId));
        //時間
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.TAIWAN);
        String time = sdf.format(new Date(System.currentTimeMillis()));

        //追加名稱
        if (!dumpFile.getName().contains(gameName)){
            // renameCount tells apart files renamed within the same second; it belongs to the
            // instance, starts at 0 and is not saved.
            String addName = gameName + "_" + gameVersion + "_" + memberId + "_" + time + "_sys(" + renameCount +").dmp";
            String renameFilePath = filePath.replace(dumpFile.getName(), addName);

            AppLogger.debug("GameCrashDump", "File("+dumpFile.getName()+") rename to ("+renameFilePath+")");//修改檔名

            File aimFile = new File(renameFilePath);
            if (dumpFile.renameTo(aimFile)){
                AppLogger.debug("GameCrashDump", "Rename Result: true");
                resultFile = aimFile;
            } else {
                AppLogger.warn("GameCrashDump", "Rename Result: false");
            }

            renameCount++;
        }

        return resultFile;
    }
    //endregion
}
