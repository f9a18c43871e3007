package app.voicemode;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.ErrorLogger;

import gov.ny.thruway.nysta.R;
import gov.ny.thruway.nysta.TwyApp;
import gov.ny.thruway.nysta.services.VoiceModeService;

/**
 * Counts failed drive-mode requests on the shared service counter. A successful response resets it
 * to 0, so only five failures in a row stop voice mode.
 */
public class VoiceModeErrorListener implements Response.ErrorListener {

	public final VoiceModeService service;

	public VoiceModeErrorListener(VoiceModeService voiceModeService) {
		service = voiceModeService;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		service.failedRequestCount++;
		String errorMsg = error.getMessage();
		
		ErrorLogger.getInstance().logNonFatal(
			"VoiceModeService",
			errorMsg);

		// Give up and notify the app after five failed requests
		if (service.failedRequestCount >= 5) {
			errorMsg = service.getString(R.string.voice_mode_error);
			
			TwyApp app = service.app;
			
			// Before stopping, voiceModeStatus -1 and the error text in voiceModeStatusDetail are
			// left on the app. The intent carries Status -1 with the same message.
			app.voiceModeStatus = -1;
			app.voiceModeStatusDetail = errorMsg;
			Intent responseIntent = new Intent("VOICE_MODE_ERROR").putExtra("Status", -1).putExtra("ErrorMessage", errorMsg);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(responseIntent);
            
			service.stopSelf();
		}
	}

}
