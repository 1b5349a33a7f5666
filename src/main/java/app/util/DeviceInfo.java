/*
 * Gathers device, hardware and app details for reports. init must run first: it stores the
 * application context, switches its configuration locale to Taiwan and creates the instance that
 * getInstance returns. collectDeviceInfo caches the model, OS, app version, screen size, WebView
 * version, emulator flag and suspect count. getPhoneInfo, getPhoneInfoText, buildReport and
 * getDeviceJson mix those cached values with fresh reads of memory, storage, /proc and /sys. Their
 * cached parts stay null or -1 until collectDeviceInfo has run.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private static DeviceInfo instance = null;
    private String phoneInfo = null;
    private String phoneModel = null;
    private String osVersion = null;
    private String appVersion = null;
    private String screenResolution = null;
    private String isEmulator = null;
    private String webViewVersion = null;
    /**
     * -1 until readSuspectCount stores a parsed result.
     */
    private int suspectCount = -1;
    /**
     * Static and set by init; the instance methods read it, so calling them before init fails on a
     * null context.
     */
    private static Context appContext;

    /**
     * Takes the version from the Chrome/ token of a new WebView's user agent:
     * "Chrome/96.0.4664.45" becomes "96.0.4664.45". Returns "N/A" when the token is absent or any
     * exception is thrown, since every exception is swallowed.
     */
    private String readWebViewVersion() {
        String version = "N/A";
        try {
            WebView webView = new WebView(appContext);
            String userAgent = webView.getSettings().getUserAgentString();
            String[] numbers = userAgent.split(" ");

            version = "N/A";
            for (String sub : numbers) {
                if (sub.startsWith("Chrome/")) {
                    version = sub;
                    break;
                }
            }

            if (!version.equals("N/A")) {
                String[] arr = version.split("/");
                if (arr.length == 2) version = arr[1];
            }
        } catch (Exception e) {
        }
        return version;
    }

    private int readSuspectCount(Context context) {
        // A one-element array lets the anonymous listener store the result. The method returns
        // whatever it holds when detect returns, so the count is -1 unless the listener has
        // already run by then.
        final int[] count = {-1};
        try {
            protector.EasyProtectorApi.detect(context, new protector.SuspectCountListener() {
                @Override
                public void onResult(String remoteReponse) {
                    // Takes the text after the last " = ", so "suspectCount = 3" gives 3.
                    if (remoteReponse.contains("suspectCount")) {
                        String[] strArr = remoteReponse.split(" = ");
                        count[0] = Integer.parseInt(strArr[strArr.length - 1]);
                    }
                }
            });
        }
        catch (Exception e){
            // Sent through warnAndSend, so it is uploaded only if configure set a server URL and a
            // level of 3 or lower.
            AppLogger.warnAndSend("DeviceInfoError", "EasyProtectorLibrary get error!");
        }
        return count[0];
    }

    public static void init(Context context) {
        appContext = context;

        Resources resources = appContext.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int apiVersion = Build.VERSION.SDK_INT;
        // The locale is set on the Resources' own Configuration. From API 24 a new configuration
        // context replaces appContext; older versions update the existing Resources in place.
        configuration.setLocale(Locale.TAIWAN);
        if (apiVersion >= Build.VERSION_CODES.N) {
            appContext = appContext.createConfigurationContext(configuration) ;
        } else {
            resources.updateConfiguration(configuration,displayMetrics);
        }

        // Only the first call creates the instance; later calls still replace appContext.
        if (instance == null) instance = new DeviceInfo();
    }

    /**
     * Counts entries named cpu followed by digits, so cpu0 through cpu7 give 8 while cpufreq and
     * cpuidle are ignored. If the directory cannot be listed, listFiles returns null and the
     * resulting exception gives 1.
     */
    private int getCpuCoreCount() {
        // Private Class to display only CPU devices in the directory listing
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            return files.length;

        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Runs cat on the core's cpuinfo_max_freq file and appends the output in 24-byte reads. Any
     * failure returns "N/A", which getCpuMaxFrequency then fails to parse.
     */
    private String readCpuMaxFreq(int i) {
        String result = "";
        String[] CMD = {"/system/bin/cat", "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"};
        ProcessBuilder executor = null;
        Process process = null; // 控制台物件
        InputStream istr = null;
        byte[] buffer = new byte[24]; // 讀取內容的buffer
        try {
            executor = new ProcessBuilder(CMD);
            process = executor.start();
            istr = process.getInputStream();
            while (istr.read(buffer) != -1) {
                result += new String(buffer);
            }
            istr.close();
        } catch (Exception e) {
            result = "N/A";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first address, in interface enumeration order, that is neither loopback nor
     * link-local; this may be an IPv6 address. Returns "" when none is found or the interfaces
     * cannot be listed.
     */
    private static String getLocalIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface
                    .getNetworkInterfaces();

            while (netInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = netInterfaces.nextElement();
                Enumeration<InetAddress> ipAddresses = netInterface
                        .getInetAddresses();
                while (ipAddresses.hasMoreElements()) {
                    InetAddress ipAddress = ipAddresses.nextElement();
                    if (!ipAddress.isLoopbackAddress()
                            && !ipAddress.isLinkLocalAddress()) {
                        ip = ipAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
        return ip;
    }

    public static String getIpAddress2(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // While Wi-Fi is connected, the Wi-Fi address is used without scanning the other interfaces.
        if (wm.isWifiEnabled() && wm.getConnectionInfo().getIpAddress() != 0) {
            WifiInfo info = wm.getConnectionInfo();
            return formatIp(info.getIpAddress());
        } else {
            return getLocalIpAddress();
        }
    }

    private static String formatIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    private int getApiLevel() {
        int apiLevel = Build.VERSION.SDK_INT;
        return apiLevel;
    }

    /**
     * Samples every fourth core (cpu0, cpu4 and so on), cores / 4 samples in all. It keeps the
     * highest value divided by 1,000,000; cpufreq reports kHz, so 2,841,600 becomes 2.8416. With 8
     * cores it reads cpu0 and cpu4; with fewer than 4 the loop does not run and the result is 0. A
     * sample that fails to parse returns 0 at once, dropping earlier maxima.
     */
    private double getCpuMaxFrequency() {
        int cores = getCpuCoreCount();
        int step = cores / 4;
        double maxOfAll = 0;
        for (int i = 0; i <= (step - 1) * 4; i += 4) {
            double result = 0;
            try {
                result = Double.valueOf(readCpuMaxFreq(i)) / 1000000;
            } catch (Exception e) {
                result = 0;
                return result;
            }
            if (maxOfAll < result) {
                maxOfAll = result;
            }
        }
        return maxOfAll;
    }

    /*
     * 收集裝置資訊
     */
    public void collectDeviceInfo() {
        try {
            phoneModel = android.os.Build.BRAND + "_" + Build.MODEL;
            osVersion = "Android" + android.os.Build.VERSION.RELEASE;

            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            appVersion = "Ver" + info.versionName;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
            // Stored as height by width, for example "2340x1080" on a portrait screen.
            screenResolution = dm.heightPixels + "x" + dm.widthPixels;
            webViewVersion = readWebViewVersion();
            isEmulator = checkEmulator() ? "1" : "0";
            // Only a missing package is caught. Fields set before it keep their values and the
            // rest stay null.
            suspectCount = readSuspectCount(appContext);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercases the joined Build fields and flags an emulator when any listed marker appears as a
     * substring anywhere, so one match such as "unknown" in any field is enough. The
     * AppLogger.info call only ensures the uploader exists.
     */
    public boolean checkEmulator() {
        String buildDetails = (android.os.Build.FINGERPRINT + " , " + android.os.Build.DEVICE + " , "
                + android.os.Build.MODEL + " , " + android.os.Build.BRAND + " , " + android.os.Build.PRODUCT + " , "
                + Build.MANUFACTURER + " , "
                + Build.HARDWARE).toLowerCase();

        AppLogger.info("buildDetails " + buildDetails);

        if (buildDetails.contains("keyshlteatt")
                || buildDetails.contains("kot49h")
                || buildDetails.contains("generic")
                || buildDetails.contains("unknown")
                || buildDetails.contains("emulator")
                || buildDetails.contains("sdk")
                || buildDetails.contains("genymotion")
                || buildDetails.contains("x86")
                || buildDetails.contains("goldfish")
                || buildDetails.contains("test-keys")) {
            return true;
        }
        return false;
    }

    public long getAvailableRam() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        // In bytes; stays 0 when the activity service is unavailable, because the MemoryInfo is
        // never filled.
        long systemAvailableMegs = info.availMem;
        return systemAvailableMegs;
    }

    public long getAvailableRom() {
        File dataroot = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataroot.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes on the data partition: block size times available blocks.
        long availableSize = blockSize * availableBlocks;
        return availableSize;
    }

    /**
     * Returns the value from the first /proc/cpuinfo line whose key, trimmed and lowercased with
     * spaces turned to underscores, is model_name or hardware; whitespace runs in the value
     * collapse to one space. "model name\t: ARMv7  Processor" gives "ARMv7 Processor". The result
     * stays "can't get" when no line matches or the file cannot be read.
     */
    public String getCpuInfo() {
        String cpuInfo = "can't get";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line;
            while ((line = br.readLine()) != null) {
                String[] array = line.split(":");
                if (array.length > 1) {
                    String key = array[0].trim().replace(" ", "_").toLowerCase();
                    if (key.equals("model_name") || key.equals("hardware")) {
                        cpuInfo = array[1].trim().replaceAll("\\s+", " ");
                        break;
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cpuInfo;
    }

    /**
     * Memory and storage sizes are formatted for display by Formatter.formatFileSize. The emulator
     * check is rerun, while PhoneModel, ScreenResolution and SuspectCount come from the cache that
     * collectDeviceInfo fills. A JSONException leaves only the fields added so far.
     */
    public JSONObject buildReport(String firebaseId, String firebaseDevice) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("PhoneModel", getPhoneModel());
            obj.put("TotalMemory", Formatter.formatFileSize(appContext, getTotalRam()));
            obj.put("AvailableMemory", Formatter.formatFileSize(appContext, getAvailableRam()));
            obj.put("ScreenResolution", getScreenResolution());
            obj.put("IsEmulator", checkEmulator() ? 1 : 0);
            obj.put("CPUInfo", getCpuInfo());
            obj.put("TotalROMMemory", Formatter.formatFileSize(appContext, getTotalRom()));
            obj.put("AvailableROMMemory", Formatter.formatFileSize(appContext, getAvailableRom()));
            obj.put("FireBaseID", firebaseId);
            obj.put("FireBaseDevice", firebaseDevice);
            obj.put("SuspectCount", suspectCount);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    public int getLargeMemoryClass() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            return am.getLargeMemoryClass();
        } else {
            // 0 when the activity service is unavailable; otherwise the heap limit, in megabytes,
            // for large-heap apps.
            return 0;
        }
    }

    /**
     * Unlike buildReport, values are raw numbers. TotalMemory is in whole megabytes: a MemTotal of
     * 4,000,000 kB gives 4,096,000,000 bytes and then 3906.
     */
    public JSONObject getDeviceJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("MobileName", getMobileName());
            obj.put("ApiLevel", getApiLevel());
            obj.put("AndroidVersion", getAndroidVersion());
            obj.put("LargeHeap", getLargeMemoryClass());
            obj.put("TotalMemory", getTotalRam() / 1024 / 1024);
            obj.put("WebViewVersion", getWebViewVersion());
            obj.put("CpuCore", getCpuCoreCount());
            obj.put("CpuMaxFrequency", getCpuMaxFrequency());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return obj;
    }

    public String getPhoneInfo() {
        // Colon-separated fields in a fixed order. Before collectDeviceInfo, cached parts print as
        // "null" and the suspect count as -1. The result is also kept in phoneInfo and logged
        // through AppLogger.info.
        phoneInfo = phoneModel + ":" + osVersion + ":" + appVersion
                + ":" + Formatter.formatFileSize(appContext, getTotalRam())
                + ":" + Formatter.formatFileSize(appContext, getAvailableRam())
                + ":" + screenResolution
                + ":" + isEmulator
                + ":" + getCpuInfo()
                + ":" + Formatter.formatFileSize(appContext, getTotalRom())
                + ":" + Formatter.formatFileSize(appContext, getAvailableRom())
                + ":" + getWebViewVersion()
                + ":" + getLargeMemoryClass() + "mb"
                + ":" + suspectCount;
        AppLogger.info("getPhoneInfo " + phoneInfo);
        return phoneInfo;
    }

    public String getPhoneInfoText() {
        String info = "手機型號: " + phoneModel
                + " OS版本: " + osVersion
                + " APP版本: " + appVersion
                + " 總記憶體: " + Formatter.formatFileSize(appContext, getTotalRam())
                + " 可用記憶體: " + Formatter.formatFileSize(appContext, getAvailableRam())
                + " 螢幕解析度: " + screenResolution
                + " 是否為模擬器: " + isEmulator;
        return info;
    }

    /**
     * Parses the second whitespace-separated token of the first line and multiplies it by 1024:
     * "MemTotal: 3809420 kB" gives 3,900,846,080 bytes. Returns 0 if the file cannot be read.
     */
    public long getTotalRam() {

        String path = "/proc/meminfo";
        long totalRam = 0;

        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr, 8192);
            // First line of meminfo is "MemTotal: <kB> kB"
            String[] firstLine = br.readLine().split("\\s+");
            for (String str : firstLine) {
                new StringBuilder().append(str).append("\t");
            }

            totalRam = Integer.valueOf(firstLine[1]) * 1024L;
            br.close();
        } catch (IOException e) {
        }
        return totalRam;
    }

    public long getTotalRom() {
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        // Total bytes on the data partition: block count times block size.
        long totalRom = blockCount * blockSize;
        return totalRom;
    }

    /**
     * Null until init has run.
     */
    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Raw release string, without the "Android" prefix stored in osVersion.
     */
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Read fresh from Build on each call, unlike getPhoneModel. That method has the same format
     * but is null before collectDeviceInfo.
     */
    public String getMobileName() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getWebViewVersion() {
        return webViewVersion;
    }

}
