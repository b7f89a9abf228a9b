/*
 * Wraps one private shared-preferences file, named by R.string.shared_pref_key, behind typed
 * getters and setters, plus free-standing helpers for permissions, the settings screen, the
 * toolbar adjuster menu, the logout and rating dialogs, and queries over the current claim's
 * videos. Writes use apply, so later reads see them at once while the disk write happens in the
 * background. The login history is a single Gson JSON string that each change reads, edits and
 * writes back whole. The video queries read the collection under RunTimeVariableProvider's video
 * key, so that key has to be set before they run.
 */
package com.belremex.qebase.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.consent.QeConsentHelper;
import com.belremex.qebase.userhistory.LogoutTask;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.qebase.userhistory.UserInfoHistoryList;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.callback.OnLogout;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.NetworkStatus;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the app kept in its shared preferences: dynamic-link values, login session and
 * data expiry, the logged-in claims history and the chosen service environment.
 */
public class Utility {
    /** Request code of the storage and call permissions; SplashActivity handles its result. */
    public static final int PERMISSION_REQUEST_STORAGE_AND_CALL = 1;

    /**
     * Preference keys; saveDeepLinkValues and clearDeepLinkValues write and remove the five
     * deep-link keys together.
     */
    private static final String DEEP_LINK_CLAIM_ID = "deep_link_claim_id";
    private static final String DEEP_LINK_LAST_NAME = "deep_link_last_name";
    private static final String DEEP_LINK_AGENT = "deep_link_agent";
    private static final String DEEP_LINK_COMPANY = "deep_link_company";
    private static final String DEEP_LINK_VIDEO_CALL_URL = "deep_link_video_call_url";
    private static final String USER_INFO_HISTORY = "user_info_history";
    private static final String SAVED_ENV = "saved_env";
    private static final String SAVED_VIN = "saved_vin";
    private static final String VERSION_STR = "version_str";
    // where QEPhotoCaptureConfigurationFactory keeps the vehicle type
    private static final String VEHICLE_TYPE_STRING = "VEHICLE_TYPE_STRING";
    /**
     * Both values are in milliseconds: MINUTE is 60,000 and DAY is 86,400,000, and the long
     * literal keeps the products in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private Utility() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
    }

    public static void saveDeepLinkValues(Context context, String claimId, String lastName, String agent,
                                          String company, String videoCallUrl) {
        // All five values go through one editor and one apply; under the SharedPreferences
        // contract, a null value removes that key.
        getSharedPreferences(context).edit()
                .putString(DEEP_LINK_CLAIM_ID, claimId)
                .putString(DEEP_LINK_LAST_NAME, lastName)
                .putString(DEEP_LINK_AGENT, agent)
                .putString(DEEP_LINK_COMPANY, company)
                .putString(DEEP_LINK_VIDEO_CALL_URL, videoCallUrl)
                .apply();
    }

    public static void clearDeepLinkValues(Context context) {
        getSharedPreferences(context).edit()
                .remove(DEEP_LINK_CLAIM_ID)
                .remove(DEEP_LINK_LAST_NAME)
                .remove(DEEP_LINK_AGENT)
                .remove(DEEP_LINK_COMPANY)
                .remove(DEEP_LINK_VIDEO_CALL_URL)
                .apply();
    }

    public static String getDeepLinkClaimId(Context context) {
        // These getters return null when the deep-link value was never saved or has since been
        // cleared.
        return getSharedPreferences(context).getString(DEEP_LINK_CLAIM_ID, null);
    }

    public static String getDeepLinkLastName(Context context) {
        return getSharedPreferences(context).getString(DEEP_LINK_LAST_NAME, null);
    }

    public static String getDeepLinkVideoCallUrl(Context context) {
        return getSharedPreferences(context).getString(DEEP_LINK_VIDEO_CALL_URL, null);
    }

    /**
     * The session lasts R.integer.login_session_timeout minutes from the last login.
     */
    public static boolean isLoginSessionExpired(Context context, long lastLoginTime) {
        // The int resource multiplied by the long MINUTE is computed as a long; a setting of 30
        // gives 1,800,000 ms, so a login 31 minutes ago has expired, while exactly 30 minutes has
        // not, because the test is a strict greater-than.
        long timeout = context.getResources().getInteger(R.integer.login_session_timeout) * MINUTE;
        return System.currentTimeMillis() - lastLoginTime > timeout;
    }

    /**
     * A claim's data is kept R.integer.data_expiry_duration days from its last login.
     */
    public static boolean isDataExpired(Context context, long lastLoginTime) {
        // The same rule in days: a setting of 7 gives 604,800,000 ms.
        long duration = context.getResources().getInteger(R.integer.data_expiry_duration) * DAY;
        return System.currentTimeMillis() - lastLoginTime > duration;
    }

    /**
     * Returns null when no claim has logged on yet.
     */
    public static UserInfoHistoryList getLoggedUserInfoHistory(Context context) {
        String json = getSharedPreferences(context).getString(USER_INFO_HISTORY, null);
        // The null check keeps a key that was never written away from fromJson; otherwise Gson
        // maps the stored JSON back to the list type.
        return json == null ? null : new Gson().fromJson(json, UserInfoHistoryList.class);
    }

    /**
     * Records the login of a claim, replacing its earlier entry.
     */
    public static void saveUserInfoHistory(Context context, String claimId, long lastLoggedInTime) {
        // Removing the claim first means it appears once, with its newest login time, as the last
        // entry; on a first login the entry goes into a new UserInfoHistoryList.
        UserInfoHistoryList historyList = removeFromHistory(context, claimId);
        historyList.getUserInfoHistoryList().add(new UserInfoHistory(claimId, lastLoggedInTime));
        saveHistory(context, historyList);
    }

    public static void deleteUserInfoHistory(Context context, UserInfoHistory userInfoHistory) {
        // The result is saved even when no entry matched, which writes a new list if none was
        // stored before.
        saveHistory(context, removeFromHistory(context, userInfoHistory.getClaimID()));
    }

    private static UserInfoHistoryList removeFromHistory(Context context, String claimId) {
        UserInfoHistoryList historyList = getLoggedUserInfoHistory(context);
        if (historyList == null) {
            return new UserInfoHistoryList();
        }
        Iterator<UserInfoHistory> iterator = historyList.getUserInfoHistoryList().iterator();
        while (iterator.hasNext()) {
            // Claim ids match ignoring case, so "ABC123" and "abc123" are the same claim, and
            // every match is dropped, not just the first.
            if (iterator.next().getClaimID().equalsIgnoreCase(claimId)) {
                iterator.remove();
            }
        }
        return historyList;
    }

    private static void saveHistory(Context context, UserInfoHistoryList historyList) {
        getSharedPreferences(context).edit().putString(USER_INFO_HISTORY, new Gson().toJson(historyList)).apply();
    }

    /**
     * The vehicle body type the photo capture configuration keeps, or "" when none is set.
     */
    public static String getBodyType(Context context) {
        // Reads a separate preferences file named VEHICLE_TYPE_STRING (mode 0, which is private),
        // not the app's shared file, under a key of the same name.
        return context.getSharedPreferences(VEHICLE_TYPE_STRING, 0).getString(VEHICLE_TYPE_STRING, "");
    }

    public static void launchSettingsScreen(Activity activity) {
        // Opens the system's app-details screen for this package, where the user can change
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isCallPhonePermissionEnabled(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionStorageAndCall(Activity activity) {
        // Both permissions are requested in a single request, and the result comes back to the
        // activity under PERMISSION_REQUEST_STORAGE_AND_CALL.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE},
                PERMISSION_REQUEST_STORAGE_AND_CALL);
    }

    /**
     * The environment id chosen in the options menu, or "" when none was chosen.
     */
    /** The VIN saved by the VIN scan screen; "" when none was saved. */
    public static String getSavedVINValue(Context context) {
        return getSharedPreferences(context).getString(SAVED_VIN, "");
    }

    public static void saveVINValue(Context context, String vin) {
        getSharedPreferences(context).edit().putString(SAVED_VIN, vin).apply();
    }

    public static String getSavedEnvValue(Context context) {
        return getSharedPreferences(context).getString(SAVED_ENV, "");
    }

    public static void saveEnvValue(Context context, String envId) {
        getSharedPreferences(context).edit().putString(SAVED_ENV, envId).apply();
    }

    /**
     * Keeps the version text shown in the options menu: the app version and the current
     * environment.
     */
    public static void updateVersionStr(Context context) {
        // Stores the version resource, a space and the current environment id, as "<version> <env
        // id>".
        getSharedPreferences(context).edit().putString(VERSION_STR, context.getString(R.string.app_version)
                + " " + ENVFactory.getInstance(context).getSHARED_ENV().getID()).apply();
    }

    public static String getVersionStr(Context context) {
        // Until updateVersionStr has run once, this returns the bare app version without an
        // environment.
        return getSharedPreferences(context).getString(VERSION_STR, context.getString(R.string.app_version));
    }

    /**
     * True when the terms of use or the privacy policy the user accepted at sign-in have a newer
     * version. Each call also asks the consent service for the latest versions, for the next check.
     */
    public static boolean isEULAUpdated(Context context) {
        QeConsentHelper.checkLatestVersions(context, null);
        return QeConsentHelper.isConsentOutdated(context);
    }

    /**
     * A menu button at the end of the toolbar: the adjuster's contact (name, phone, e-mail, with a
     * dial button) and, on the summary, logout through the activity's OnLogout.
     */
    public static void addAdjusterMenu(final Context appContext, final Activity activity, View toolbar, final boolean isSummary) {
        // A toolbar view that is not a ViewGroup cannot hold the button, so nothing is added.
        if (!(toolbar instanceof ViewGroup)) {
            return;
        }
        TextView menuButton = new TextView(activity);
        menuButton.setId(R.id.adjuster_menu_button);
        menuButton.setText(R.string.adjuster_menu);
        // 12 dp is converted to pixels with the display density, for example 36 px at density 3.0;
        // the int cast truncates any fraction.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        menuButton.setPadding(padding, padding, padding, padding);
        // END | CENTER_VERTICAL in Toolbar.LayoutParams places the button at the toolbar's end,
        // centred vertically.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) toolbar).addView(menuButton, params);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is rebuilt on every click, with the contact entry first and the
                // optional logout entry after it.
                PopupMenu popup = new PopupMenu(activity, view);
                popup.getMenu().add(0, R.id.adjuster_menu_contact, 0, R.string.adjuster_menu_contact);
                // Logout is offered only on the summary and only when the activity implements
                // OnLogout, which is what makes the cast on selection hold.
                if (isSummary && activity instanceof OnLogout) {
                    popup.getMenu().add(0, R.id.adjuster_menu_logout, 1, R.string.adjuster_menu_logout);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any item other than logout, which here can only be the contact item,
                        // opens the contact dialog.
                        if (item.getItemId() == R.id.adjuster_menu_logout) {
                            ((OnLogout) activity).onCalledLogout(appContext);
                        } else {
                            showAdjusterContact(activity);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
    }

    private static void showAdjusterContact(final Activity activity) {
        final ContactInfoResponse contact = SDKConfigurator.getContactInfoResponse();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.adjuster_menu_contact);
        // Without contact info from the SDK configuration, the dialog shows a fixed message with
        // only an OK button.
        if (contact == null) {
            builder.setMessage(R.string.adjuster_contact_unknown).setPositiveButton(R.string.ok, null);
        } else {
            builder.setMessage(contact.getName() + "\n" + contact.getPhone() + "\n" + contact.getEmail())
                    .setNegativeButton(R.string.summary_back_negative, null)
                    .setPositiveButton(R.string.adjuster_contact_call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself.
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhone())));
                        }
                    });
        }
        builder.show();
    }

    /**
     * Asks before logging out; logging out deletes the claim's local data and opens the login.
     */
    public static void logoutWithConfirmation(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.adjuster_menu_logout)
                .setMessage(R.string.logout_confirmation_message)
                .setNegativeButton(R.string.text_no, null)
                .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout task is started and the activity is finished at once, without
                        // waiting for the task to finish.
                        new LogoutTask(activity, true, true).execute();
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Asks once per claim for a store rating: the claim's prompt is recorded under claimRefId +
     * "RATINGS_PROMPT_SP_KEY", the key SummaryActivity checks before prompting.
     */
    public static void promptForRating(final Activity activity, String claimRefId, DataService dataService) {
        // A finishing activity cannot host the dialog, and without a data service the prompt
        // cannot be recorded, so in either case it returns without asking.
        if (activity.isFinishing() || dataService == null) {
            return;
        }
        // The prompt is recorded before the dialog shows, so it counts as asked whatever the user
        // chooses.
        dataService.getPersistenceService().save(claimRefId + "RATINGS_PROMPT_SP_KEY", Boolean.TRUE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_prompt_title)
                .setMessage(R.string.rating_prompt_message)
                .setNegativeButton(R.string.dialog_button_no_thanks, null)
                .setPositiveButton(R.string.rating_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .show();
    }

    /**
     * The current claim's videos that were uploaded; empty without a data service.
     */
    public static List<VideoItem> getVideoUploadedList(DataService dataService) {
        List<VideoItem> uploaded = new ArrayList<>();
        if (dataService == null) {
            return uploaded;
        }
        // Entries of type ADD_VIDEO_BUTTON are skipped, and any lastUploaded above 0 counts as
        // uploaded.
        for (VideoItem video : dataService.getVideoCollection(RunTimeVariableProvider.getVideoCollectionKey()).getVideos()) {
            if (video.getType() != VIDEO_TYPE.ADD_VIDEO_BUTTON && video.getLastUploaded() > 0) {
                uploaded.add(video);
            }
        }
        return uploaded;
    }

    /**
     * The uploaded videos of one submission (their upload time is the submission's).
     */
    public static List<VideoItem> getVideoListByTimestamp(DataService dataService, long timestamp) {
        List<VideoItem> videos = new ArrayList<>();
        for (VideoItem video : getVideoUploadedList(dataService)) {
            // Times must match exactly, so videos uploaded at 1000 and at 1001 belong to different
            // submissions.
            if (video.getLastUploaded() == timestamp) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Whether a video of the current claim waits for its upload; false without a data service.
     */
    public static boolean isAnyPendingVideoUpload(DataService dataService) {
        // Builds the whole pending list just to test whether it is empty.
        return !getPendingVideoUploadList(dataService).isEmpty();
    }

    /**
     * The current claim's videos changed since their last upload (or never uploaded).
     */
    public static List<VideoItem> getPendingVideoUploadList(DataService dataService) {
        List<VideoItem> pending = new ArrayList<>();
        if (dataService == null) {
            return pending;
        }
        for (VideoItem video : dataService.getVideoCollection(RunTimeVariableProvider.getVideoCollectionKey()).getVideos()) {
            // A video is pending when it was modified after its last upload: one with lastUploaded
            // 0 and lastModified 500 is pending, while equal times are not.
            if (video.getType() != VIDEO_TYPE.ADD_VIDEO_BUTTON && video.getLastUploaded() < video.getLastModified()) {
                pending.add(video);
            }
        }
        return pending;
    }

    public static boolean getPreferenceKeyBoolean(Context context, String key, boolean defaultValue) {
        // Reads from the app's shared file and returns defaultValue when the key is absent.
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * True when the device is online; else shows the message and returns false.
     */
    public static boolean showNetworkUnavailablityDialog(Activity activity, String message) {
        // When offline, the message dialog is shown with an empty title and the caller gets false,
        // so it can branch on the result.
        if (new NetworkStatus(activity).isOnline()) {
            return true;
        }
        showErrorMessagesDialog(activity, "", message);
        return false;
    }

    public static void showErrorMessagesDialog(Activity activity, String title, String message) {
        // The OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
