/*
 * Downloads a batch of URL-to-file items on worker Runnables run by shared thread pools, and
 * reports combined file and byte progress to one listener. Items are queued with addItem or
 * addSizedItem, then start or startSingle creates workers that all poll the same queue until it is
 * empty or the listener has been cleared. downloadItem sorts failures into two kinds: connection
 * and HTTP failures put the item back in the queue, and URL, file or stream failures end the whole
 * task through onError. Progress counters change under the object lock, and reset clears the
 * listener, which stops the worker loops. start uses the static pools, so configurePools must run
 * first.
 */
package app.utils.filehelper;

import app.util.AppLogger;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FileDownloadTask{
    private static ThreadPoolExecutor defaultPool= new ThreadPoolExecutor(1,1,1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        // Lets the single thread end after one idle second, so an unused pool keeps no thread
        // alive.
        defaultPool.allowCoreThreadTimeOut(true);
    }

    /**
     * Starts as the sum of the preset sizes from addSizedItem and is then corrected by each
     * response's Content-Length, so the byte total can change while the download runs.
     */
    private volatile long totalBytes=0;
    private volatile long doneBytes=0;
    private volatile int totalFiles=0;
    private volatile int doneFiles=0;
    /**
     * Counts retries for the whole task, not for each item, so countRetry allows at most 15
     * re-queues in total across all items.
     */
    private int retryCount =0;
    private LinkedBlockingQueue<DownloadItem> queue=new LinkedBlockingQueue<DownloadItem>();
    private  ArrayList<DownloadWorker> workers= new ArrayList<DownloadWorker>();
    private volatile ProgressListener listener=null;
    private boolean useCaches=true;
    /**
     * Adds only the difference between the server length and the size already counted. For
     * example, a preset of 1000 and a Content-Length of 1200 adds 200.
     */
    private synchronized void addTotalBytes(long add_bytes)
    {
        totalBytes+=add_bytes;
        if(listener!=null)
        {
            listener.onProgress(totalFiles,doneFiles,totalBytes,doneBytes);
        }
    }

    /**
     * Resets once the last file finishes, so the listener gets no calls after the final progress
     * report. With 3 items, the third completion makes doneFiles equal totalFiles.
     */
    private synchronized void onFileDone()
    {
        doneFiles++;
        if(listener!=null)
        {
            listener.onProgress(totalFiles,doneFiles,totalBytes,doneBytes);
        }
        if(doneFiles==totalFiles)
        {
            reset();
        }
    }

    /**
     * A zero-length read changes nothing, so it sends no progress call.
     */
    private synchronized void addDoneBytes(int add_bytes)
    {
        doneBytes+=add_bytes;
        if( listener!=null && add_bytes!=0 )
        {
            listener.onProgress(totalFiles,doneFiles,totalBytes,doneBytes);
        }
    }

    /**
     * Reports the error first and then resets; workers that are still running see the null
     * listener and stop at their next loop check.
     */
    private synchronized void onError(Exception e)
    {
        if( listener!=null )
        {
            listener.onError(e);
        }
        reset();
    }

    private class DownloadItem
    {
        String url;
        File file;
        /**
         * Expected size given when the item was added, already included in totalBytes.
         */
        long presetSize;
        DownloadItem(String _url,File _file,long _presetSize)
        {
            url=_url;
            file=_file;
            presetSize=_presetSize;
        }
    }

    /**
     * Thrown inside downloadItem when the failure should end the whole task.
     */
    private class GiveupException extends Exception
    {
        private static final long serialVersionUID = 8751980864504927325L;
        GiveupException(Exception e)
        {
            super(e);
        }
    }

    /**
     * Thrown inside downloadItem when the failure should send the item back to the queue.
     */
    private class RetryException extends Exception
    {
        private static final long serialVersionUID = 3118666952220988257L;
        RetryException(Exception e)
        {
            super(e);
        }
    }

    // returns true when the item should be queued again
    private boolean downloadItem(DownloadItem item)
    {
        URL url;
        HttpURLConnection conn=null;
        FileOutputStream fout=null;
        InputStream in=null;
        try
        {
            try
            {
                try
                {
                    url = new URL( item.url );
                    // Creating the output stream makes or truncates the file before any network
                    // call; a bad URL or a path that can't be written is never retried.
                    fout=new FileOutputStream(item.file);
                }
                catch(Exception e)
                {
                    throw new GiveupException(e);
                }

                try
                {
                    // The connection goes through Firebase Performance instrumentation; failure to
                    // open it counts as retryable.
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setUseCaches(useCaches);
                    conn.setDoInput(true);
                }
                catch(Exception e)
                {
                    throw new RetryException(e);
                }

                int count;
                // One 64 KiB buffer serves both draining the error body and copying the response
                // body.
                byte buffer[] = new byte[1024*64];

                try
                {
                    in = conn.getInputStream();
                }
                catch(IOException e )
                {
                    // getInputStream throws on an HTTP error status. The status is logged, and the
                    // error body is read to its end so HttpURLConnection can reuse the connection,
                    // before the item is retried.
                    try
                    {
                        AppLogger.warn("FileDownloadTask", String.format("downloadItem error HttpStatus %d, FileName:%s, \n%s",
                                conn.getResponseCode(), item.file.getName(), item.url));
                        in = conn.getErrorStream();
                        while (in != null && (count = in.read(buffer)) != -1);
                    }
                    catch(IOException derr)
                    {
                        derr.printStackTrace();
                    }

                    throw new RetryException(e);
                }

                try
                {
                    // getContentLength gives -1 when the length is unknown, so the totals stay as
                    // preset. For an item added with addItem (preset 0), the full length is added.
                    long myTotal = conn.getContentLength();
                    if(myTotal>0)
                    {
                        addTotalBytes(myTotal-item.presetSize);
                    }
                    while ((count = in.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                        addDoneBytes(count);
                    }

                    fout.flush();
                    // Counted as done only after the whole body is written and flushed; bytes
                    // already counted from a failed partial read stay in doneBytes.
                    onFileDone();
                }
                catch(Exception ex)
                {
                    throw new GiveupException(ex);
                }
            }
            catch(RetryException e)
            {
                e.printStackTrace();
                // Tells the worker to re-queue the item through countRetry.
                return true;
            }
            catch(GiveupException e)
            {
                e.printStackTrace();
                // onError resets the task, and the method then returns false so the item is not
                // queued again.
                onError(e);
            }
        }
        finally
        {
            // Closes both streams on every path, including the early retry return.
            try
            {
                if( fout!=null )
                {
                    fout.close();
                }
                if( in!=null )
                {
                    in.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    private synchronized boolean countRetry(DownloadItem item)
    {
        // The item is queued before the limit check, so it stays in the queue even when the limit
        // is hit; the following onError reset clears it. The 16th retry returns false.
        queue.add(item);
        retryCount++;
        return retryCount <= 15;
    }

    class DownloadWorker implements Runnable
    {
        private ThreadPoolExecutor executor;
        @Override
        public void run()
        {
            // Each item is taken by only one worker because every worker polls the same queue; a
            // worker exits when the queue is empty or reset has cleared the listener.
            DownloadItem item= queue.poll();

            while(listener!=null && item!=null)
            {
                if( downloadItem(item) )
                {
                    if( !countRetry(item) )
                    {
                        onError(new Exception("Retry Limit!!!"));
                        return;
                    }
                }

                item= queue.poll();
            }
        }

        public void removeFromExecutor()
        {
            // ThreadPoolExecutor.remove only takes out a worker that is still waiting in the pool
            // queue; running workers stop through the listener check instead.
            executor.remove(this);
        }

        public void setExecutor(ThreadPoolExecutor e)
        {
            executor=e;
        }

    }

    public interface ProgressListener
    {
        void onProgress(int totalFiles, int doneFiles, long totalBytes, long doneBytes);
        void onError(Exception e);
    }

    /**
     * primaryCount is how many workers of each task go to the primary pool; maxThreads caps the
     * workers per task.
     */
    private static int primaryCount;
    private static int maxThreads;

    private static ThreadPoolExecutor primaryPool;
    private static ThreadPoolExecutor secondaryPool;

    /**
     * The primary pool gets numPerPool*numPools threads. A secondary pool of
     * (max-numPools)*numSecondaryPools threads is built only when numPools < max and
     * numSecondaryPools > 0. Example: 2, 3, 5, 1 gives 6 primary threads and 2 secondary threads.
     */
    public static void configurePools(int numPerPool,int numPools,int max,int numSecondaryPools)
    {
        primaryCount=numPools;
        maxThreads=max;
        primaryPool=new ThreadPoolExecutor(numPerPool*numPools,numPerPool*numPools,1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        primaryPool.allowCoreThreadTimeOut(true);
        if(numPools<max&&numSecondaryPools>0)
        {
            int diff=max-numPools;
            secondaryPool=new ThreadPoolExecutor(diff*numSecondaryPools,diff*numSecondaryPools,1, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            secondaryPool.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Clears the listener first so running workers stop; the counters are not reset.
     */
    private void reset()
    {
        listener=null;
        for(int i=0;i<workers.size();i++)
        {
            workers.get(i).removeFromExecutor();
        }
        workers.clear();
        queue.clear();
    }

    /**
     * Adds the preset size to the byte total and creates missing parent directories. It is not
     * synchronized, and start reads totalFiles to size the workers, so items are added before
     * start.
     */
    public void addSizedItem( String url, File file, long totalBytes )
    {
        this.totalBytes+=totalBytes;
        totalFiles++;
        DownloadItem item=new DownloadItem(url,file,totalBytes);
        item.file.getParentFile().mkdirs();
        queue.add(item);
    }

    /**
     * Uses min(maxThreads, totalFiles) workers; for example, maxThreads 5 with 2 files gives 2
     * workers. With no files it reports progress once and returns, and the listener stays set.
     */
    public synchronized void start(final ProgressListener listener)
    {
        this.listener=listener;
        if(totalFiles==0)
        {
            this.listener.onProgress(totalFiles,doneFiles,totalBytes,doneBytes);
            return;
        }
        //totalFiles!=0
        int workerCount= maxThreads;
        if(totalFiles< maxThreads)
        {
            workerCount=totalFiles;
        }

        for(int i=0;i<workerCount;i++)
        {
            DownloadWorker w= new DownloadWorker();
            workers.add(w);
            // The first primaryCount workers go to the primary pool and the rest to the secondary
            // pool; all go to the primary pool when no secondary pool exists.
            if(i<primaryCount || secondaryPool==null)
            {
                w.setExecutor(primaryPool);
                primaryPool.execute(w);
            }
            else
            {
                w.setExecutor(secondaryPool);
                secondaryPool.execute(w);
            }

        }
    }

    /**
     * Runs one worker on the shared single-thread pool, so startSingle tasks from different
     * instances run one after another.
     */
    public synchronized void startSingle(final ProgressListener listener)
    {
        this.listener=listener;
        if(totalFiles==0)
        {
            this.listener.onProgress(totalFiles,doneFiles,totalBytes,doneBytes);
            return;
        }

        DownloadWorker w= new DownloadWorker();
        workers.add(w);
        w.setExecutor(defaultPool);
        defaultPool.execute(w);
    }

    public void addItem( String url, File file )
    {
        addSizedItem(url,file,0);
    }

    public void setUseCaches(boolean caches)
    {
        useCaches=caches;
    }


}
