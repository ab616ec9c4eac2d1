/*
 * Shows an error dialog for each message it receives, reading the error code from arg1. Codes -1
 * to -6 select a string resource and any other value shows a fixed text. The OK button calls the
 * activity's onDestroy, which exits the process, so every error dialog ends the application.
 */
package com.syravio.application;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravio.ZombieDriver.R;

public class ExorDialogHandler extends Handler
{
	// Member Data
	
	private ExorApplication m_app;
	
	// Constructor
	
	public ExorDialogHandler(ExorApplication app)
	{
		super();
		
		m_app = app;
	}

	// Message Handler
	
	@Override
    public void handleMessage(Message message) 
	{
		int errorID = message.arg1;
		
        final Dialog dialog = new Dialog(m_app);
        dialog.setContentView(R.layout.error);
        dialog.setTitle(R.string.app_name_thd);
        
        TextView textView = dialog.findViewById(R.id.text);
        
        // Codes -4 to -6 match the values returned by getApplicationLicense, and codes -1 to -3
        // cover device checks.
        switch(errorID)
        {
        case -1:
        	textView.setText(R.string.device_hardware_error);
        	break;
        	
        case -2:
        	textView.setText(R.string.screen_size_error);
        	break;
        	
        case -3:
        	textView.setText(R.string.touch_screen_error);
        	break;

        case -4:
        	textView.setText(R.string.license_disallow);
        	break;
        	
        case -5:
        	textView.setText(R.string.license_retry);
        	break;

        case -6:
        	textView.setText(R.string.license_error);
        	break;

        default:
        	textView.setText("Unknown Error.");        	
        	break;
        }
        
        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon);

        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);

        dialogButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	// Calling onDestroy directly ends the process through System.exit rather than just
            	// dismissing the dialog.
            	m_app.onDestroy();
            }
        });

        dialog.show();
    }
}
