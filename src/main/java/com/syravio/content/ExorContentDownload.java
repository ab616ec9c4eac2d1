/*
 * Downloads one URL to a local file on an AsyncTask worker thread and reports each phase back to
 * the ExorContentManager passed in. doInBackground takes the source URL as its first argument and
 * the destination path as its second, and it streams the data in chunks of up to 8192 bytes. The
 * manager gets onRequestStarted before the work and onRequestConnected after connect. It then gets
 * onRequestUpdate for each chunk and onRequestDone with the total. A failed write reports
 * onFreeSpaceError and any other exception reports onServerError; both delete the partial file.
 */
package com.syravio.content;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ExorContentDownload extends AsyncTask<String, Integer, Long> {
	private ExorContentManager m_contentManager = null;	
	public ExorContentDownload (ExorContentManager i_contentManager) {
		m_contentManager = i_contentManager;
	}
    @Override
    protected Long doInBackground(String... i_URLs) {
        int l_count;
        long l_total = 0;
        
        File l_file = new File(i_URLs[1]);
        try {
        	URL l_url = new URL(i_URLs[0]);
        	System.out.println("In : " + i_URLs[0]);
        	System.out.println("Out : " + i_URLs[1]);
        	URLConnection l_connection = l_url.openConnection();
        	l_connection.setReadTimeout(30000);
        	l_connection.setConnectTimeout(30000);
        	l_connection.connect();
        	onRequestConnected();
        	InputStream l_urlStream = l_connection.getInputStream();
        	InputStream l_input = new BufferedInputStream(l_urlStream, 8192);
        	// Creates any missing parent directories, so the FileOutputStream below can open a
        	// path under a directory that does not exist yet.
        	l_file.getParentFile().mkdirs();
        	OutputStream l_output = new FileOutputStream(i_URLs[1]);
        	byte data[] = new byte[8192];
        	while ((l_count = l_input.read(data)) != -1) {
        		l_total += l_count;
        		// Publishes each chunk's own count rather than a running total, because the
        		// manager sums the counts; a 20000-byte file may arrive as 8192, 8192, 3616.
        		publishProgress(l_count);
        		// A failed write is treated as a full disk: the partial file is deleted and the
        		// loop stops. l_total still includes this chunk, and onPostExecute still runs.
        		try { l_output.write(data, 0, l_count); } catch (IOException l_e) { System.out.println("Exception: " + l_e.getMessage()); m_contentManager.onFreeSpaceError(); l_file.delete(); break; }
        	}
        	l_output.flush();
        	l_output.close();
        	l_input.close();
        } catch (Exception e) { 
        	System.out.println("Exception: " + e.getMessage());
        	l_file.delete(); 
        	m_contentManager.onServerError();     	      
        }
        return l_total;
    }
    protected void onRequestConnected() {
    	m_contentManager.onRequestConnected();
    }
    protected void onPreExecute() {
        super.onPreExecute();
        m_contentManager.onRequestStarted();
    }
    protected void onProgressUpdate(Integer... i_bufferSize) {
        super.onProgressUpdate(i_bufferSize);
        m_contentManager.onRequestUpdate(i_bufferSize[0]);
    }
    protected void onPostExecute(Long i_result) {
    	m_contentManager.onRequestDone(i_result);
    }
}
