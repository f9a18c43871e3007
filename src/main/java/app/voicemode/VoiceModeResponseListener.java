/*
 * Handles a drive-mode lookup response by updating the shared VoiceModeService flags and failure
 * count, which the next LocationUpdateCallback query reads. Once failedRequestCount reaches five,
 * as in VoiceModeErrorListener, it records the error on the app, broadcasts VOICE_MODE_ERROR and
 * stops the service. When the count is zero it prunes stale ANNOUNCEMENTS rows and checks each
 * returned location of a selected layer against the stored row for its id to decide whether to
 * speak it. It writes the announced distance back, then speaks the collected texts and manages the
 * five-minute off-road stop.
 */
package app.voicemode;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;

import app.util.ErrorLogger;
import app.model.service.MarkerEntity;
import app.roads.data.RoadDatabase;

import gov.ny.thruway.nysta.R;
import gov.ny.thruway.nysta.TwyApp;
import gov.ny.thruway.nysta.gson_objects.voice_mode_objects.VoiceModeLocationGson;
import gov.ny.thruway.nysta.gson_objects.voice_mode_objects.VoiceModeResultGson;
import gov.ny.thruway.nysta.services.VoiceModeService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VoiceModeResponseListener implements Response.Listener {

	public final VoiceModeService service;

	public VoiceModeResponseListener(VoiceModeService voiceModeService) {
		service = voiceModeService;
	}

	@Override
	public void onResponse(Object response) {
		VoiceModeResultGson result = (VoiceModeResultGson) response;
		// "Need More Points" lets the next query come from a point only a tenth of a mile away,
		// "Point not on Thruway system" clears onRoad, and any other error counts as a failure;
		// the first two leave failedRequestCount unchanged.
		if (result.hasError()) {
			switch (result.getErrorMessage()) {
				case "Need More Points":
					service.morePointsRequested = true;
					break;
				case "Point not on Thruway system":
					service.onRoad = false;
					break;
				default:
					service.failedRequestCount++;
					break;
			}
		} else {
			// A success resets the counter shared with the error listener, so the limit of five
			// counts failures since the last success.
			service.failedRequestCount = 0;
		}

		if (service.failedRequestCount >= 5) {
			String errorMsg = service.getString(R.string.voice_mode_error);

			TwyApp app = service.app;

			app.voiceModeStatus = -1;
			app.voiceModeStatusDetail = errorMsg;
			Intent responseIntent = new Intent(
				"VOICE_MODE_ERROR")
				.putExtra("Status", -1)
				.putExtra("ErrorMessage", errorMsg);
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(responseIntent);

			service.stopSelf();
		} else if (service.failedRequestCount == 0) {
			RoadDatabase database = RoadDatabase.getInstance(service.getApplicationContext());

			SQLiteDatabase deleteDb = database.getWritableDatabase();
			deleteDb.beginTransaction();
			try {
				// The where clause is built as text, e.g. now-LAST_UPDATED>=30000, deleting rows
				// last written at least 30 seconds ago; a row written 45000 ms ago is removed.
				deleteDb.delete("ANNOUNCEMENTS", System.currentTimeMillis() + "-" + "LAST_UPDATED" + ">=" + TimeUnit.SECONDS.toMillis(30L), null);
				deleteDb.setTransactionSuccessful();
			}
			catch (Exception ex) {
				
				ErrorLogger.getInstance().logException(ex);
			}
			finally {
				deleteDb.endTransaction();
			}

			ArrayList<String> announcements = new ArrayList<>();
			for (VoiceModeLocationGson loc : result.getLocations()) {
				String id = loc.getId();
				String category = loc.getCategory();
				double distance = loc.getDistance();
				double repeatDistance = loc.getRepeatEveryMiles();
				double repeatWithinDistance = loc.getRepeatWithinMiles();
				String announcement = loc.getAnnounceString();

				// Make sure that this layer was selected
				if (service.layerNames.contains(category.toLowerCase()) && announcement != null && announcement.trim().length() > 0) {

					ArrayList<MarkerEntity> markers = new ArrayList<>();

					SQLiteDatabase selectDatabase = database.getReadableDatabase();
					Cursor selectCursor = null;
					try {
						selectCursor = selectDatabase.rawQuery("SELECT * FROM " + "ANNOUNCEMENTS", null);

						if (selectCursor.getCount() > 0) {

							while (selectCursor.moveToNext()) {

								String aId = selectCursor.getString(selectCursor.getColumnIndex("ANNOUNCEMENT_ID"));
								double aDistance = selectCursor.getDouble(selectCursor.getColumnIndex("ANNOUNCED_DISTANCE"));
								double lDistance = selectCursor.getDouble(selectCursor.getColumnIndex("DISTANCE"));
								boolean aActive = (selectCursor.getLong(selectCursor.getColumnIndex("ACTIVE")) == 1);
								long aUpdated = (selectCursor.getLong(selectCursor.getColumnIndex("LAST_UPDATED")));
								markers.add(new MarkerEntity(aId, aDistance, lDistance, aActive, aUpdated));
							}
						}
					}
					catch (Exception ex) {

						ErrorLogger.getInstance().logException(ex);
					}
					finally {
						if (selectCursor != null && !selectCursor.isClosed()) {
							selectCursor.close();
						}
					}

					// Get associated saved entity for the current location
					String query = "SELECT * FROM " + "ANNOUNCEMENTS" + " WHERE " + "ANNOUNCEMENT_ID" + "=?;";

					SQLiteDatabase localdb = database.getReadableDatabase();
					Cursor cursor = null;
					MarkerEntity entity = null;

					try {
						// A row is used only when exactly one matches the id; none or several
						// leave entity null and the location is treated as new.
						cursor = localdb.rawQuery(query, new String[]{String.valueOf(id)});

						if (cursor.getCount() == 1) {

							while (cursor.moveToNext()) {

								String aId = cursor.getString(cursor.getColumnIndex("ANNOUNCEMENT_ID"));
								double aDistance = cursor.getDouble(cursor.getColumnIndex("ANNOUNCED_DISTANCE"));
								double lDistance = cursor.getDouble(cursor.getColumnIndex("DISTANCE"));
								boolean aActive = (cursor.getLong(cursor.getColumnIndex("ACTIVE")) == 1);
								long aUpdated = (cursor.getLong(cursor.getColumnIndex("LAST_UPDATED")));
								entity = new MarkerEntity(aId, aDistance, lDistance, aActive, aUpdated);
							}
						}
					}
					catch (Exception ex) {

						ErrorLogger.getInstance().logException(ex);
					}
					finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}

					boolean withinRepeatRange = distance <= repeatWithinDistance;
					boolean announce = false;

					// If Marker was previously announced
					if (entity != null) {

						// If the marker is still active
						if (entity.active) {

							// If the iteration threshold has been met, or the distance threshold has been met
							double dif = entity.announcedDistance - distance;
							// The distance threshold only triggers when approaching: announced at
							// 2.0 miles, now at 1.4 with repeatEveryMiles 0.5, dif 0.6 >= 0.5
							// announces; moving away gives a negative dif and no repeat.
							boolean metDistanceThreshold = (dif >= 0 && repeatDistance > 0 && dif >= repeatDistance);

							if (withinRepeatRange || metDistanceThreshold) {
								announce = true;
							}
							else {

								// update marker distance without announcing
								database.updateAnnouncementDistance(id, distance);
							}
						}
						else {

							// update marker distance without announcing
							database.updateAnnouncementDistance(id, distance);
						}
					}
					// New markers are announced only from a third of a mile away
					else if (distance >= (1.0/3.0)) {
						// E.g. repeatWithinMiles 0.5 and distance 2.3: 2.3 <= 2.5 marks it in
						// range, so it is stored inactive and later passes only update its
						// distance; at 3.0 it is stored active. New locations under a third of a
						// mile are neither spoken nor stored.
						if (distance <= (repeatWithinDistance + 2)) {
							withinRepeatRange = true;
						}
						announce = true;
					}

					if (announce) {
						announcements.add(announcement);
						SQLiteDatabase insertDb = database.getWritableDatabase();
						insertDb.beginTransaction();
						try {
							ContentValues values = new ContentValues();
							values.put("ANNOUNCEMENT_ID", id);
							values.put("ANNOUNCED_DISTANCE", Double.valueOf(distance));
							values.put("DISTANCE", Double.valueOf(distance));
							// An announcement inside the repeat range leaves the row inactive,
							// which stops further repeats for that id while the row lasts.
							values.put("ACTIVE", Boolean.valueOf(!withinRepeatRange));
							values.put("LAST_UPDATED", Long.valueOf(System.currentTimeMillis()));
							// With SQLite's INSERT OR REPLACE behaviour, a row conflicting on a
							// unique column is replaced instead of failing.
							insertDb.replaceOrThrow("ANNOUNCEMENTS", null, values);
							insertDb.setTransactionSuccessful();
						}
						catch (Exception ex) {

							ErrorLogger.getInstance().logException(ex);
						}
						finally {
							insertDb.endTransaction();
						}
					}
				}
			}

			if (announcements.size() > 0) {
				// Only announcements made while onRoad mark the session started and cancel a
				// pending off-road stop.
				if (service.onRoad) {
					if (!service.started) {
						service.started = true;
					}

					service.offRoadStopScheduled = false;
					service.handler.removeCallbacks(service.offRoadStopper);
				}

				// A silent utterance precedes each message: 500 ms for the first one after
				// autoStart, which clears the flag, and 100 ms otherwise.
				for (String msg : announcements) {
					if (service.autoStart) {
						service.autoStart = false;
						VoiceModeService.playSilentUtterance(service, 500L);
					} else {
						VoiceModeService.playSilentUtterance(service, 100L);
					}

					service.speak(msg);
				}
			}

			if (service.started) {
				// The offRoadStopScheduled flag makes sure the five-minute stop is only scheduled once. An
				// announcement while on the road clears the flag and cancels the stop.
				if (!service.onRoad && !service.offRoadStopScheduled) {
					service.offRoadStopScheduled = true;
					service.handler.postDelayed(service.offRoadStopper, TimeUnit.MINUTES.toMillis(5L));
				}
			}
		}
	}
}
