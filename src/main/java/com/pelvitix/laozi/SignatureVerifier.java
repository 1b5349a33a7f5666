/*
 * Checks the app's signing certificate at run time and reports a mismatch instead of stopping the
 * app. checkAppValid reads the first signature through getCertificateSha1, which parses it as an
 * X.509 certificate, hashes its encoding with SHA-1 and formats the digest with toHex as
 * colon-separated uppercase pairs. isExpectedCertificate then compares a fixed prefix and suffix
 * of that text. On a mismatch, the crash listener of ErrorReporter receives an exception and a map
 * holding the version code, the certificate hash and the id from MyApp.getDeviceUniqueId.
 */
package com.pelvitix.laozi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import app.reporting.ErrorReporter;

public final class SignatureVerifier
{
    /**
     * Integer.toHexString sign-extends a negative byte, so 0xFF becomes "ffffffff" and is cut to
     * its last two digits, while 0x0A becomes "a" and gains a leading zero; for example, {0x0A,
     * 0xFF} gives "0A:FF".
     */
    public static String toHex(byte[] bytes)
    {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            String toHex = Integer.toHexString(bytes[i]);

            int length = toHex.length();

            if (length == 1)
            {
                toHex = "0" + toHex;
            }

            // length was taken before padding, so a padded value never reaches this trim.
            if (length > 2)
            {
                toHex = toHex.substring(length - 2, length);
            }

            stringBuilder.append(toHex.toUpperCase());

            // The colon goes after every byte except the last.
            if (i < (bytes.length - 1))
            {
                stringBuilder.append(':');
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Only reports and never throws or exits; the device id in the report is null until
     * MyApp.initialize has run.
     */
    public static void checkAppValid(Context context)
    {
        String certificateSha1 = SignatureVerifier.getCertificateSha1(context);
        boolean valid = SignatureVerifier.isExpectedCertificate(certificateSha1);

        if (!valid)
        {
            ErrorReporter.getCrashListener().onError(
                    new RuntimeException("check app valid"),
                    SignatureVerifier.buildReportParams(context, certificateSha1));
        }
    }

    public static String getCertificateSha1(Context context)
    {
        String certificateSHA1 = null;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        /* GET_SIGNATURES = 64 */
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = packageManager.getPackageInfo(packageName, 64);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Only the first entry of signatures is hashed.
        byte[] cert = packageInfo.signatures[0].toByteArray();

        ByteArrayInputStream input  = new ByteArrayInputStream(cert);

        CertificateFactory certificateFactory = null;
        try
        {
            certificateFactory  = CertificateFactory.getInstance("X509");
        }
        catch (CertificateException e)
        {
            e.printStackTrace();
        }

        X509Certificate certificate = null;
        try
        {
            certificate = (X509Certificate)certificateFactory.generateCertificate(input);
        }
        catch (CertificateException exception)
        {
            exception.printStackTrace();
        }

        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            // The digest covers the whole encoded certificate, giving 20 bytes and therefore 59
            // characters after toHex: 40 hex digits plus 19 colons.
            byte[] publicKey = messageDigest.digest(certificate.getEncoded());
            certificateSHA1 = toHex(publicKey);
        }
        catch (NoSuchAlgorithmException exception)
        {
            exception.printStackTrace();
        }
        catch (CertificateEncodingException exception)
        {
            exception.printStackTrace();
        }

        return certificateSHA1;
    }

    private static Map<String, String> buildReportParams(Context context, String sha1)
    {
        int   versionCode = getVersionCode(context);
        Map<String, String> result = new HashMap<>();
        result.put("Version Code", String.valueOf(versionCode));
        result.put("Certificate", sha1);
        result.put("Device Serial", MyApp.getDeviceUniqueId());
        return result;
    }

    /**
     * Falls back to 1 when the package lookup fails.
     */
    private static int getVersionCode(Context context)
    {
        int code = 1;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (packageInfo != null)
        {
            code = packageInfo.versionCode;
        }

        return code;
    }

    // only the first and last hex digits of the signing certificate's SHA-1 are compared
    private static boolean isExpectedCertificate(String certificateSha1)
    {
        boolean result = false;
        // Removing the colons turns the 59-character text into 40 hex digits; toHex uppercases its
        // output, so the uppercase literals can match six characters at each end.
        String hex = certificateSha1.replace(":", "");
        if (hex.startsWith("4E3F20") && hex.endsWith("0DD8C1"))
        {
            result = true;
        }

        return result;
    }
}
