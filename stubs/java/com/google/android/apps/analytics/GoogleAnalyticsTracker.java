// Stand-in for the analytics service's tracker (not served): hits are queued per session and dispatch
// writes each to the log, one line a hit, instead of sending it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GoogleAnalyticsTracker
{
	private static GoogleAnalyticsTracker instance = null;

	private String       m_account    = null;
	private List<String> m_hits       = new ArrayList<String>();
	private TreeMap<Integer, String> m_customVars = new TreeMap<Integer, String>();

	public static GoogleAnalyticsTracker getInstance()
	{
		if(instance == null)
		{
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	/**
	 * The context is ignored here, whereas the library's tracker keeps it to store hits and
	 * schedule their sending.
	 */
	public void startNewSession(String account, Context context)
	{
		m_account = account;
	}

	public void trackEvent(String category, String action, String label, int value)
	{
		m_hits.add("account=" + m_account + " category=" + category + " action=" + action + " label=" + label + " value=" + value + " vars=" + m_customVars);
	}

	public void trackPageView(String page)
	{
		m_hits.add("account=" + m_account + " page=" + page + " vars=" + m_customVars);
	}

	public void setCustomVar(int index, String name, String value, int scope)
	{
		m_customVars.put(index, name + ":" + value + ":" + scope);
	}

	public void dispatch()
	{
		for(String hit : m_hits)
		{
			Log.i("GoogleAnalyticsTracker", hit);
		}
		m_hits.clear();
	}

	public void stopSession()
	{
		m_account = null;
	}
}
