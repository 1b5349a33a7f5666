/*
 * An AsyncTask that uploads one file, whose path is the first parameter, to the URL given to
 * setUrl as a multipart/form-data POST with a single part named "UploadFile". Percent progress
 * reaches the listener through onProgressUpdate and stays at 99 or below while streaming; 100 is
 * sent only after HTTP 200. On 200 the response body and byte count go to onSuccess; a non-200
 * status or any exception calls onFailure. The task result is the number of bytes uploaded, or 0.
 */
package app.utils.filehelper;

import android.os.AsyncTask;

import app.util.AppLogger;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUploadTask extends AsyncTask<String, Integer, Long > 
{
	private URL url=null;
	private UploadListener listener=null;
	
	public static interface UploadListener
	{
		void onUploadProgress(int progress);
		void onSuccess(String serverResponse, long uploadedBytes);
		void onFailure(String msg);
	}
	
	@Override
	protected Long doInBackground(String... params)
	{
		// url is null when setUrl was never called or got a malformed URL; the task then returns 0
		// without calling the listener.
		if(url==null)
			return 0L;
		
		String fn= params[0];
		
		// The boundary goes in the Content-Type header and in each delimiter ("--" + boundary);
		// the closing delimiter adds a trailing "--".
		String flag = "******";
		String endl = "\r\n";
		String hh = "--";
		
		long rv = 0L;

		HttpURLConnection conn = null;
        DataOutputStream dos = null;
        
        try
        {
        	
	        File up = new File(fn);
	        FileInputStream uploadFileStream = null;
	        long file_size = up.length();
	        long total = 0;
	
	        AppLogger.info("FileUploadTask", "file name:" + up.getName() + ", file size:" + file_size);

	        
	        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        conn.setUseCaches(false);
	        conn.setRequestMethod("POST");
	        conn.addRequestProperty("Connection", "Keep-Alive");
			conn.addRequestProperty("Charset", "UTF-8");	        
	        conn.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + flag);	
	
	        dos = new DataOutputStream(conn.getOutputStream());
	
	        dos.writeBytes( hh + flag + endl);
	        dos.writeBytes("Content-Disposition: form-data; name=\"UploadFile\"; filename=\"" + up.getName() + "\"" + endl);
	        dos.writeBytes(endl);
	
	        uploadFileStream = new FileInputStream(up);
	        int count;
	        byte buffer[] = new byte[8192];
	        while ((count = uploadFileStream.read( buffer)) != -1) 
	        {
	        	dos.write(buffer, 0, count);
	        	total += count;
	        	
	        	// Scaling by 99 keeps 100 for server confirmation: 5000 of 10000 bytes gives 49.
	        	// An empty file reads -1 at once, so this line never runs with a zero size.
	        	int pro = (int)(((float)total / (float)file_size) * 99);
	
	        	publishProgress( pro);
	
	        	AppLogger.info("FileUploadTask", "file name:" + up.getName() + ", progress percentage:" + pro);
	        }
	
	        // 请求结束标志
	        dos.writeBytes(endl);
	        dos.writeBytes(hh + flag + hh + endl);
	        dos.flush();	
	
	        int response_code = conn.getResponseCode();
	
	        if(response_code == 200)
	        {
	        	publishProgress( 100);
	
	            // Each response line gets "\n" appended, so the text passed on ends with a
	            // newline.
	            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            StringBuilder sb = new StringBuilder();
	            String line;
	            while((line = reader.readLine()) != null)
	            {
	                sb = sb.append(line + "\n");
	            }
	            
	            // Called from doInBackground, so it runs on the background thread, while
	            // onUploadProgress runs through onProgressUpdate on the UI thread.
	            listener.onSuccess(sb.toString(), total);
	            
	            rv = total;
	        }
	        else
	        {
				if(listener!=null)
					listener.onFailure("upload failed, http error " + response_code + " happened.");
	        }
	
	        uploadFileStream.close();
	        dos.close();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            if(listener!=null)
                listener.onFailure(e.getMessage());
            return 0L;
        }
		
		return rv;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		if( listener!=null )
		{
			listener.onUploadProgress(progress[0]);
		}
	}
	
	/**
	 * A malformed URL leaves url as it was before, null or an earlier value.
	 */
	public void setUrl( String url_data )
	{
		try 
		{
			url= new URL(url_data);
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setListener( UploadListener ul )
	{
		listener=ul;
	}

}
