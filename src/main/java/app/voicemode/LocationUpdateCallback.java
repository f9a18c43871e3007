/*
 * Turns location updates into drive-mode lookups for the voice mode service. Each batch is scanned
 * for the first location that passes the readiness and distance checks; that point becomes
 * lastLocation and, when layers are selected, a Volley JSON request for it is queued with response
 * and error listeners bound to the same service, whose fields hold all shared state.
 */
package app.voicemode;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.LocationResult;

import app.camera.ui.JsonRequest;
import app.util.VolleyManager;

import gov.ny.thruway.nysta.gson_objects.voice_mode_objects.VoiceModeResultGson;
import gov.ny.thruway.nysta.services.VoiceModeService;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LocationUpdateCallback extends LocationCallback {

	public final VoiceModeService service;

	public LocationUpdateCallback(VoiceModeService voiceModeService) {

		service = voiceModeService;
	}

	@Override
	public void onLocationResult(LocationResult locationResult) {

		for (Location current : locationResult.getLocations()) {
			// 536.448 m is a third of a mile and 160.9344 m a tenth of a mile; e.g. a point 300 m
			// from lastLocation is skipped normally but queried when morePointsRequested is true,
			// and no point is skipped while offRoadStopScheduled is set.
			if (service.ttsReady && (service.driving || service.offRoadStopScheduled)) {
				// Skip locations too close to the last queried one, unless more points were requested or an off-road stop is scheduled
				if (service.lastLocation != null
					&& current.distanceTo(service.lastLocation) < 536.448
					&& (!service.morePointsRequested || current.distanceTo(service.lastLocation) < 160.9344)
					&& !service.offRoadStopScheduled) {
					continue;
				}
				service.handler.removeCallbacks(service.inactivityStopper);
				service.lastLocation = current;
				if (service.layerNames != null && service.layerNames.size() != 0) {
					if (current != null) {
						// These flags are set before the request is sent. The response listener
						// may then set morePointsRequested back to true or clear onRoad.
						service.onRoad = true;
						service.morePointsRequested = false;
						String url = "https://wwwapps.thruway.ny.gov/appsvcs/api/AppServices/DriveMode/" + service.userKey + "/" + current.getLatitude() + "/" + current.getLongitude();
						JsonRequest<VoiceModeResultGson> jsonRequest =
							new JsonRequest<>(
								url,
								VoiceModeResultGson.class,
								new HashMap<>(),
								new VoiceModeResponseListener(service),
								new VoiceModeErrorListener(service));

						jsonRequest.setTag("voice_mode_tag");

						VolleyManager.getInstance(service.getApplicationContext()).getRequestQueue().add(jsonRequest);
					}
				}

				// Only the first accepted location in a batch is queried; later ones are ignored.
				break;
			} else if (!service.inactivityTimerStarted) {
				service.handler.postDelayed(service.inactivityStopper, TimeUnit.MINUTES.toMillis(60L));
			}
		}
	}
}
