/*
 * Turns a Uri into a filesystem path string, copying the content into the app cache when no direct
 * path is available. getPathWithSuffix dispatches on the Uri kind. Document Uris are split by
 * provider authority: primary external storage builds the path directly, while downloads and media
 * look up the provider's "_data" column through getDataColumn. Plain content Uris return the last
 * segment for Google Photos; any other content Uri is copied into a temp file by
 * getPathFromContentStream and saveStreamToFile. File Uris return their own path, and every
 * unmatched case yields null.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePathResolver {
    /**
     * Copies the whole stream into a cache file through an 8 KB buffer and returns that file, or
     * null when the stream is null. The same prefix always maps to the same file name, so a later
     * copy overwrites an earlier one.
     */
    private static File saveStreamToFile(Context context, InputStream inputStream, String prefix) throws IOException {
        File file = null;
        if (inputStream != null) {
            byte[] buffer = new byte[8192];
            File tempFile = getTempFile(context, prefix);
            OutputStream outStream = new FileOutputStream(tempFile);
            while (true) {
                int readBytes = inputStream.read(buffer);
                // read returns -1 only at end of stream, so every chunk read before it is written
                // in full.
                if (readBytes == -1)
                    break;
                outStream.write(buffer, 0, readBytes);
            }
            outStream.flush();
            try {
                outStream.close();
            } catch (IOException e) {
                AppLogger.debug(e.getMessage());
            }
            file = tempFile;
        }
        return file;
    }

    @android.annotation.TargetApi(19)
    public static String getPath2(Context context, Uri uri) {
        return getPathWithSuffix(context, uri, "");
    }

    @android.annotation.TargetApi(19)
    public static String getPathWithSuffix(Context context, Uri uri, String prefix) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // A document id such as "primary:Download/a.pdf" splits into the volume and a
                // relative path, giving the external storage directory plus "/Download/a.pdf".
                // Non-primary volumes fall through to the final null.
                String[] splitString = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(splitString[0]))
                    return Environment.getExternalStorageDirectory() + "/" + splitString[1];
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // The downloads document id is parsed as a long; a non-numeric id resolves to
                // null.
                Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                // An id such as "image:17" selects the Images table, and the row is then looked up
                // with _id = 17.
                String[] splitString = DocumentsContract.getDocumentId(uri).split(":");
                String type = splitString[0];
                Uri contentUri = null;
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else
                    return null;
                return getDataColumn(context, contentUri, "_id=?", new String[]{splitString[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For Google Photos the last path segment is returned as the path, without any query
            // or copy.
            if (isGooglePhotosUri(uri))
                return uri.getLastPathSegment();
            // For any other provider the returned path points to a cache copy, not to the original
            // content.
            return getPathFromContentStream(context, uri, prefix);
        } else if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        return null;
    }

    /**
     * Queries only the "_data" column and returns the first row's value. The result is null when
     * the cursor is null or empty. getColumnIndexOrThrow throws if the provider lacks that column.
     * The finally block closes the cursor on both the return and the exception paths.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selArgs) {
        Cursor cursor = null;
        String path = null;
        String colName = "_data";
        String[] selString = new String[]{colName};
        try {
            cursor = context.getContentResolver().query(uri, selString, selection, selArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(colName));
                return path;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return path;
    }

    /**
     * A null authority returns null without opening anything. Open or copy failures are logged and
     * also leave the result null. The input stream is closed here, because saveStreamToFile closes
     * only its output.
     */
    private static String getPathFromContentStream(Context context, Uri uri, String prefix) {
        String authority = uri.getAuthority();
        String path = null;
        if (authority != null) {
            InputStream inStream = null;
            try {
                inStream = context.getContentResolver().openInputStream(uri);
                path = saveStreamToFile(context, inStream, prefix).getPath();
            } catch (FileNotFoundException e) {
                AppLogger.debug(e.getMessage());
            } catch (IOException e) {
                AppLogger.debug(e.getMessage());
            } finally {
                try {
                    if (inStream != null)
                        inStream.close();
                } catch (IOException e) {
                    AppLogger.debug(e.getMessage());
                }
            }
        }
        return path;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param path The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri path) {
        return "com.android.providers.media.documents".equals(path.getAuthority());
    }

    /**
     * @param path The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    public static boolean isGooglePhotosUri(Uri path) {
        return "com.google.android.apps.photos.content".equals(path.getAuthority());
    }

    /**
     * The file lives in the app cache directory and always gets a .jpg suffix, whatever the
     * content type.
     */
    private static File getTempFile(Context context, String prefix) {
        return new File(context.getCacheDir(), "tempPicture" + prefix + ".jpg");
    }
}
