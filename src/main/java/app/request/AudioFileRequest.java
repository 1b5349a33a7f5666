package app.request;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioFileRequest extends Request<File> {
    /**
     * Lock so that only one response is written to a file at a time.
     */
    private static Object lock = new Object();
    /**
     * The listener that will receive the audio file.
     */
    private final Response.Listener<File> listener;
    private File cacheDirectory = null;

    /**
     * Creates a new request with the given URL.
     *
     * @param context       the context of activity
     * @param url           URL of the request to make
     * @param listener      Listener to receive the file response
     * @param errorListener Error listener
     */
    public AudioFileRequest(Context context,
                            String url, Response.Listener<File> listener,
                            Response.ErrorListener errorListener
    ) {
        super(0, url, errorListener);
        this.listener = listener;

        // Files share one audio subfolder of the app cache. The result of mkdirs is ignored; it is
        // false when the folder already exists.
        cacheDirectory = new File(context.getCacheDir().getPath() + "/audio");
        cacheDirectory.mkdirs();

        DefaultRetryPolicy policy = new DefaultRetryPolicy(1000, 2,
                (float) 2.0);
        setRetryPolicy(policy);
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        // The lock is static, so writes from every instance are serialised. Requests that map to
        // the same file name cannot interleave their writes.
        synchronized (lock) { // Only one file write at a time.
            return parseToFile(response);
        }
    }

    @Override
    protected void deliverResponse(File response) {
        // A null listener is allowed and simply gets nothing.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private Response<File> parseToFile(NetworkResponse response) {

        String url = this.getUrl();
        // The file name comes from the url. For example, ".../clips/abc.amr?platform=x" becomes
        // "abc". The part from "?platform" on is dropped, then the last path segment is kept.
        String[] substrings = url.split("\\?platform");
        substrings = substrings[0].split("/");

        // split takes a regex, so the dot matches any character. The same last segment always maps
        // to the same file, which each new write overwrites.
        File outputFile = new File(cacheDirectory, substrings[substrings.length - 1].split(".amr")[0]);
        try {

            BufferedOutputStream fileOutputStream = new BufferedOutputStream(
                    new FileOutputStream(outputFile));

            fileOutputStream.write(response.data);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            outputFile = null;
        }

        // An empty file counts as a failure, so an empty body yields a ParseError just like a
        // write error.
        if (outputFile == null || outputFile.length() == 0) {

            return Response.error(new ParseError(response));

        } else {
            return Response.success(outputFile,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

}
