/*
 * Converts licensing library callbacks into ExorApplicationState values and hands each one to
 * ExorApplication.onLicense, which stores it for the query methods.
 */
package com.syravio.application;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

class ExorLicenseCheckerCallback implements LicenseCheckerCallback 
{
	// Member Data
	
	private ExorApplication m_application;

	// Constructor

	public ExorLicenseCheckerCallback(ExorApplication app) 
	{
		super();

		m_application = app;
	}

	// Interface Methods

	public void allow(int reason) 
	{
		// A reason outside the three Policy constants leaves the state unknown, so
		// isApplicationChecked stays false and getApplicationLicense returns -6.
		ExorApplicationState state = ExorApplicationState.APPLICATION_UNKNOWN_STATE;
		
		switch(reason)
		{
		case Policy.LICENSED:
			state = ExorApplicationState.APPLICATION_GRANTED_LICENSED;
			break;
			
		case Policy.NOT_LICENSED:
			state = ExorApplicationState.APPLICATION_GRANTED_NOTLICENSED;
			break;
			
		case Policy.RETRY:
			state = ExorApplicationState.APPLICATION_GRANTED_RETRY;
			break;

		default:
			break;
		}
		
		m_application.onLicense(state);
	}

	public void dontAllow(int reason) 
	{
		// Uses the same mapping as allow but to the denied states, which getApplicationLicense
		// turns into -4, or -5 for retry.
		ExorApplicationState state = ExorApplicationState.APPLICATION_UNKNOWN_STATE;

		switch(reason)
		{
		case Policy.LICENSED:
			state = ExorApplicationState.APPLICATION_DENIED_LICENSED;
			break;
			
		case Policy.NOT_LICENSED:
			state = ExorApplicationState.APPLICATION_DENIED_NOTLICENSED;
			break;
			
		case Policy.RETRY:
			state = ExorApplicationState.APPLICATION_DENIED_RETRY;
			break;

		default:
			break;
		}
		
		m_application.onLicense(state);
	}
	
    public void applicationError(int errorCode) 
    {
    	// Every error code maps to the single error state, which getApplicationLicense reports as
    	// -6.
    	m_application.onLicense(ExorApplicationState.APPLICATION_ERROR_STATE);    	
    }
}
