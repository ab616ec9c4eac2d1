/*
 * Singleton Handler that coordinates content downloads and exposes their progress as plain ints
 * and longs for polling callers. The public request methods only set state under m_mutex and post
 * a Message. handleMessage, running on the handler's looper, then starts an ExorContentAddress
 * task (arg1 1) to fetch the server address, or an ExorContentDownload task (arg1 0) for a file.
 * Those tasks call back the on* methods, which update m_currentState and m_currentSize under the
 * same lock. setContext and setDirectory must be called before the methods that use them, and the
 * server address must be known before a file request can succeed.
 */
package com.syravio.content;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class ExorContentManager extends Handler {
	/**
	 * Location passed to the address task by ContentManagerGetServerAddress; the address reported
	 * back through onServerAddress becomes the prefix of every file URL.
	 */
	private static final String SERVER_ADDRESS = "https://downloads.example/Android/server_address.txt";
	private Object m_mutex = new Object();
	private ExorContentState m_currentState = ExorContentState.CONTENT_PENDING;	
	private int m_currentSize = 0;
	private Context m_currentContext = null;
	private String m_currentDirectory = null;
	private String m_serverAddress = null;
   	private static ExorContentManager instance = null;
   	public static ExorContentManager getInstance() {
   		if(instance == null) { instance = new ExorContentManager(); }
   		return instance;
   	}	
   	public void setContext(Context context) {
   		m_currentContext = context;
   	}
   	public void setDirectory(String directory) {
   		m_currentDirectory = directory;
   	}
    /**
     * Maps the state to fixed codes for int-only callers: pending 1, ready 2, connecting 3,
     * downloading 4, server error 5, not enough space 6, and 0 if none matches.
     */
    public int ContentManagerGetState() {
    	synchronized (m_mutex) {
	    	int l_state = 0;
	    	switch (m_currentState) {
			case CONTENT_PENDING: {
				l_state = 1;
				break;
			}
			case CONTENT_READY: {
				l_state = 2;
				break;
			}	
			case CONTENT_CONNECTING: {
				l_state = 3;
				break;
			}
			case CONTENT_DOWNLOADING: {
				l_state = 4;
				break;
			}
			case CONTENT_SERVER_ERROR: {
				l_state = 5;
				break;
			}
			case CONTENT_NOT_ENOUGHT_SPACE: {
				l_state = 6;
				break;
			}
	    	}
	    	return l_state;    	
    	}
    } 
    
    public int ContentManagerGetCurrentSize() {
    	synchronized (m_mutex) {
	    	return m_currentSize;
    	}
    }    
    
    /**
     * Free bytes in m_currentDirectory, computed as available blocks times block size; for
     * example, 1000 blocks of 4096 bytes give 4096000. The formatted string is only logged.
     */
    public long ContentManagerGetAvailableSize() {
    	StatFs l_stat = new StatFs(m_currentDirectory);
        long l_blockSize = l_stat.getBlockSize();
        long l_availableBlocks = l_stat.getAvailableBlocks();
        long l_availableSize = l_availableBlocks * l_blockSize;
        String l_space = Formatter.formatFileSize(m_currentContext, l_availableSize);
        System.out.println(m_currentDirectory + "\nspace : " + l_space + "\n\n");
        return l_availableSize;
    }
    
    public String ContentManagerGetConnectionTypeName() {    	
    	ConnectivityManager l_connection = (ConnectivityManager)m_currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo l_info = l_connection.getActiveNetworkInfo();
    	String l_result = "NONE";
    	if (l_info != null) {
    		if (l_info.isConnected()) {
	    		l_result = l_info.getTypeName();
	    		
	    		System.out.println("Connection Type : " + l_result);
    		}
    	}
    	return l_result;    	
    }
    
    /**
     * Returns -1 when no network is connected, 2 for mobile data and 1 for any other connected
     * type.
     */
    public int ContentManagerGetConnectionType() {    	
    	ConnectivityManager l_connection = (ConnectivityManager)m_currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo l_info = l_connection.getActiveNetworkInfo();
    	int l_result = -1;
    	if (l_info != null) {
    		if (l_info.isConnected()) {
    			int l_type = l_info.getType();
	    		switch (l_type) {
	    		case ConnectivityManager.TYPE_MOBILE: {
	    			l_result = 2;
	    			break;	    			
	    		}
	    		default: {
	    			l_result = 1;
	    			break;
	    		}
	    		}    		
    		}
    	}
    	return l_result;    	
    }
    
    /**
     * Without a known server address, the request fails at once as a server error; otherwise the
     * file name is posted with arg1 0. Either way the size counter restarts from zero.
     */
    public void ContentManagerRequestFile(String i_file) {
    	synchronized (m_mutex) {
	    	m_currentSize = 0;
	    	if (m_serverAddress != null) {
		    	m_currentState = ExorContentState.CONTENT_CONNECTING;
		    	Message l_message = new Message();  		
		    	l_message.arg1 = 0;
		    	l_message.obj = i_file;
		    	sendMessage(l_message);  
	    	} else {
	    		onServerError();
	    	}
    	}
    }  
    /**
     * Fetches the address only once; if it is already known, the state simply returns to pending.
     */
    public void ContentManagerGetServerAddress() {
    	synchronized (m_mutex) {
	    	if (m_serverAddress == null) {
		    	m_currentState = ExorContentState.CONTENT_CONNECTING;
		    	Message l_message = new Message();  	    	
		    	l_message.arg1 = 1;
		    	l_message.obj = ExorContentManager.SERVER_ADDRESS;
		    	sendMessage(l_message);  
	    	} else {
	    		m_currentState = ExorContentState.CONTENT_PENDING;
	    	}
    	}
    }  

    public void ContentManagerSetupConnection() {
    	m_currentContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }
    
    // MD5 over the last 128 bytes of the file
    public String ContentManagerGetFileChecksum(String fname) {    	
    	StringBuffer sb = new StringBuffer();
    	FileInputStream fis = null;
    	try {
    	    MessageDigest md = MessageDigest.getInstance("MD5");
    	    File f = new File(fname);
    	    long filesize = f.length();
    	    fis = new FileInputStream(fname);
    	    // Positions the stream so the 128-byte read below gets the tail of the file; for a
    	    // 1000-byte file, reading starts at offset 872.
    	    fis.skip(filesize - 128);
    	    byte[] dataBytes = new byte[128];    	    
    	    int nread = fis.read(dataBytes); 
    	    md.update(dataBytes, 0, nread);     	    
    	    byte[] mdbytes = md.digest();

    	    for (int i = 0; i < mdbytes.length; i++) {
    	    	// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
    	    	// byte 0x0a becomes "10a" and then "0a".
    	    	sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
    	    }
    	} catch (Exception e) {
    		// On any failure the result is an empty string, since sb is only filled after the
    		// digest succeeds.
    		System.out.println("GetFileChecksum error");
    	} finally {
    		try { if (fis != null) fis.close(); } catch (IOException e) { }
    	}
    	return sb.toString();
    }
    
	public ExorContentManager () {

	}
	@Override
	public void handleMessage(Message i_message) {
		switch (i_message.arg1) {
		case 0: {
			ExorContentDownload l_download = new ExorContentDownload(this);
			// Appends the same relative name to both the server address and the local directory,
			// so the file keeps its relative path locally.
			l_download.execute(m_serverAddress + (String)i_message.obj, m_currentDirectory + (String)i_message.obj);
			break;
		}			
		case 1: {
			ExorContentAddress l_address = new ExorContentAddress(this);
			l_address.execute((String)i_message.obj);
			break;
		}			
		}
	}
	public void onRequestConnected() {
		synchronized (m_mutex) {
			m_currentState = ExorContentState.CONTENT_DOWNLOADING;
		}
	}
	public void onServerAddress(String i_address) {
		synchronized (m_mutex) {
			System.out.println("Server address: " + i_address);
			m_serverAddress = i_address; 
			// Only a connecting state falls back to pending, so an error state set in the meantime
			// is kept.
			if (m_currentState == ExorContentState.CONTENT_CONNECTING) { m_currentState = ExorContentState.CONTENT_PENDING; }
		}
	}
	public void onRequestDone(Long i_result) {
		synchronized (m_mutex) {	    		
			System.out.println("File downloaded - size: " + i_result);
    		// Only a download still in progress becomes pending; after onServerError or
    		// onFreeSpaceError, the error state stays for callers to read.
    		if (m_currentState == ExorContentState.CONTENT_DOWNLOADING) { m_currentState = ExorContentState.CONTENT_PENDING; }
    	}
	}
	public void onRequestUpdate(Integer i_bufferSize) {
		synchronized (m_mutex) {
			// Sums the per-chunk byte counts into the running total returned by
			// ContentManagerGetCurrentSize.
			m_currentSize += i_bufferSize;
		}		
	}
	public void onRequestStarted() {
		synchronized (m_mutex) {	
			System.out.println("Started downloading file");	
		}
	}
	public void onServerError() {
		synchronized (m_mutex) {	    		
    		m_currentState = ExorContentState.CONTENT_SERVER_ERROR;
    	}		
	}
	public void onFreeSpaceError() {
		synchronized (m_mutex) {	    		
    		m_currentState = ExorContentState.CONTENT_NOT_ENOUGHT_SPACE;
    	}		
	}
}
