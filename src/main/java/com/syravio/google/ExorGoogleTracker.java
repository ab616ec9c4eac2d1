/*
 * Wraps a Google Analytics tracker so that every call is skipped until startNewSession has
 * obtained the shared tracker instance, and any exception a call throws is swallowed.
 * startNewSession must come first; the other methods forward their arguments unchanged.
 */
package com.syravio.google;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ExorGoogleTracker {

	/**
	 * Null until startNewSession obtains an instance; every other method checks it before
	 * forwarding.
	 */
	GoogleAnalyticsTracker m_tracker = null;

	public void startNewSession(String appUA, Context context) {
		try {		
			m_tracker = GoogleAnalyticsTracker.getInstance();
			if (m_tracker != null) {
				m_tracker.startNewSession(appUA, context);
			}
		} catch (Exception e) { }
	}

	public void stopSession() {
		try {
			if (m_tracker != null) {
				m_tracker.stopSession();
			}
		} catch (Exception e) { }
	}

	public void trackEvent(String category, String action, String label, int value) {
		try {
			if (m_tracker != null) {
				m_tracker.trackEvent(category, action, label, value);
			}
		} catch (Exception e) { }
	}

	public void setCustomVar(int index, String name, String value, int scope) {
		try {
			if (m_tracker != null) {
				m_tracker.setCustomVar(index, name, value, scope);
			}
		} catch (Exception e) { }
	}

	public void trackPageView(String path) {
		try {
			if (m_tracker != null) {
				m_tracker.trackPageView(path);
			}
		} catch (Exception e) { }
	}

	public void dispatch() {
		try {
			if (m_tracker != null) {
				m_tracker.dispatch();
			}
		} catch (Exception e) { }
	}

}
