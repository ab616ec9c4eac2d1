/*
 * Downloads a text reply from the first URL on an AsyncTask worker thread and hands it to the
 * content manager's onServerAddress on the UI thread through onPostExecute. Any exception,
 * including a 30 s connect or read timeout, calls onServerError straight from the worker thread
 * and returns null, which onPostExecute then drops.
 */
package com.syravio.content;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ExorContentAddress extends AsyncTask<String, Integer, String> {
	private ExorContentManager m_contentManager = null;	
	public ExorContentAddress (ExorContentManager i_contentManager) {
		m_contentManager = i_contentManager;
	}
    @Override
    protected String doInBackground(String... i_URLs) {
        StringBuilder l_text = new StringBuilder();
        try {
        	URLConnection l_connection = new URL(i_URLs[0]).openConnection();
        	l_connection.setReadTimeout(30000);
        	l_connection.setConnectTimeout(30000);
        	BufferedReader l_input = new BufferedReader(new InputStreamReader(l_connection.getInputStream(), "UTF-8"));
        	String l_line;
        	while ((l_line = l_input.readLine()) != null) {
        		// Line breaks are dropped and the whole is trimmed, so a reply of a space, the
        		// address and a newline gives the bare address.
        		l_text.append(l_line);
        	}
        	l_input.close();
        } catch (Exception e) { 
        	System.out.println("Exception: " + e.getMessage());
        	m_contentManager.onServerError();
        	return null;
        }
        return l_text.toString().trim();
    }
    protected void onPostExecute(String i_result) {
    	if (i_result != null) { m_contentManager.onServerAddress(i_result); }
    }
}
