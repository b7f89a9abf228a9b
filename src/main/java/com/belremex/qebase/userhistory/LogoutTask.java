/*
 * Runs the cleanup in doInBackground and the optional login navigation in onPostExecute on the
 * main thread. The persisted claim data is found through AppState's keys, so that deletion must
 * come before the reset of those AppState fields at the end. The shared preferences are cleared
 * whether the deletion ran, was skipped or failed.
 */
package com.belremex.qebase.userhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.LoginActivity;
import com.belremex.qebase.activity.SummaryActivity;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.services.data.DataService;

/**
 * Ends the claim session in the background: forgets the saved login and the progress markers,
 * optionally deletes the claim's local data (photos, videos, estimate, point of impact, heatmaps,
 * claim info and review marker), and optionally opens the login screen in a new task.
 */
public class LogoutTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "LogoutTask";
    private final Context context;
    private final boolean deleteClaimData;
    private final boolean openLogin;

    public LogoutTask(Activity activity, boolean deleteClaimData, boolean openLogin) {
        // Only the application context is kept, not the activity; this is also why the login
        // intent needs FLAG_ACTIVITY_NEW_TASK.
        this.context = activity.getApplicationContext();
        this.deleteClaimData = deleteClaimData;
        this.openLogin = openLogin;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (deleteClaimData) {
            try {
                DataService dataService = DataService.getInstance(context);
                // The review marker is stored per claim as the base preference key plus the claim
                // id's hash code; with no claim id there is no such key to delete.
                String reviewKey = AppState.CLAIM_REF_ID == null ? null
                        : context.getString(R.string.shared_pref_key_for_review_screen) + AppState.CLAIM_REF_ID.hashCode();
                for (String key : new String[]{AppState.IMAGE_COLLECTION_KEY, AppState.VIDEO_COLLECTION_KEY,
                        AppState.ESTIMATE_KEY, AppState.ESTIMATE_PDF_NAME, QeDataUtil.POI_KEY + AppState.CLAIM_REF_ID,
                        SummaryActivity.getHeatmapPersistenceKey(), QeDataUtil.CLAIM_INFO_KEY, reviewKey}) {
                    // Skips the review key when no claim id was set, and any AppState key that is
                    // already null.
                    if (key != null) {
                        dataService.getPersistenceService().delete(key);
                    }
                }
            } catch (Exception e) {
                // A failed deletion is only logged; the preferences and AppState are still cleared
                // below.
                Log.e(TAG, "Deleting the claim data failed", e);
            }
        }
        // commit writes synchronously, which is acceptable here because this runs off the main
        // thread, and the values are gone before onPostExecute opens the login screen.
        Utility.getSharedPreferences(context).edit()
                .remove(context.getString(R.string.shared_pref_claim_ref_key))
                .remove(context.getString(R.string.shared_pref_last_name_key))
                .remove(context.getString(R.string.shared_pref_last_login_time))
                .remove(context.getString(R.string.shared_pref_key))
                .remove(context.getString(R.string.shared_pref_key_for_review_screen))
                .remove(context.getString(R.string.shared_pref_key_for_vin_screen))
                .remove(context.getString(R.string.shared_pref_key_for_poi_screen))
                .remove(context.getString(R.string.shared_pref_key_for_video_screen))
                .commit();
        AppState.CLAIM_REF_ID = null;
        AppState.LAST_NAME = null;
        AppState.IMAGE_COLLECTION_KEY = null;
        AppState.VIDEO_COLLECTION_KEY = null;
        AppState.ESTIMATE_KEY = null;
        AppState.ESTIMATE_PDF_NAME = null;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (openLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the existing screens, so Back from the login
            // screen cannot return to the claim.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
