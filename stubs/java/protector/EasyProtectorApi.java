// Stand-in for the EasyProtector library's emulator check (with SuspectCountListener beside it),
// which no registry serves; the app calls it under this package and these names (DeviceInfo).
package protector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Emulator check. Each sign that real phones lack adds one to the suspect count: an emulator
 * board, platform, hardware or product name, no camera flash, no Bluetooth, no light sensor and
 * fewer than 7 sensors. The report lists each sign and ends with "suspectCount = N". The listener
 * is called before detect returns.
 */
public class EasyProtectorApi
{
    public static void detect(Context context, SuspectCountListener listener)
    {
        PackageManager packageManager = context.getPackageManager();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int sensorCount = sensorManager == null ? 0 : sensorManager.getSensorList(Sensor.TYPE_ALL).size();

        StringBuilder report = new StringBuilder();
        int suspectCount = 0;
        suspectCount += sign(report, "hardware", Build.HARDWARE, matches(Build.HARDWARE, "goldfish", "ranchu", "vbox86", "nox", "ttvm"));
        suspectCount += sign(report, "product", Build.PRODUCT, matches(Build.PRODUCT, "sdk", "emulator", "simulator", "vbox", "nox"));
        suspectCount += sign(report, "board", Build.BOARD, matches(Build.BOARD, "unknown", "goldfish", "nox"));
        suspectCount += sign(report, "fingerprint", Build.FINGERPRINT, matches(Build.FINGERPRINT, "generic", "vbox", "test-keys"));
        suspectCount += sign(report, "cameraFlash", "", !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
        suspectCount += sign(report, "bluetooth", "", !packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH));
        suspectCount += sign(report, "lightSensor", "", sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null);
        suspectCount += sign(report, "sensorNumber", String.valueOf(sensorCount), sensorCount < 7);
        report.append("suspectCount = ").append(suspectCount);

        listener.onResult(report.toString());
    }

    private static boolean matches(String value, String... words)
    {
        String lower = value == null ? "" : value.toLowerCase();
        for (String word : words)
        {
            if (lower.contains(word))
                return true;
        }
        return false;
    }

    private static int sign(StringBuilder report, String name, String value, boolean suspect)
    {
        report.append(name).append(" = ").append(value).append(suspect ? " (suspect)" : "").append('\n');
        return suspect ? 1 : 0;
    }
}
