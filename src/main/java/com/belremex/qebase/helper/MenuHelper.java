/*
 * Builds and handles the options menu. initMenu adds a disabled version line, then one item per
 * configured environment id in a single-choice group, with the current environment checked;
 * onOptionsItemSelected applies a pick from that group. The item's title is the environment id
 * itself, and that title is how a selection is mapped back to an environment.
 */
package com.belremex.qebase.helper;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belremex.qebase.R;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

/**
 * The options menu: the app's version and a choice of the service environment, kept for the
 * next start.
 */
public class MenuHelper {
    private static final int GROUP_ENVIRONMENTS = 1;

    private MenuHelper() {
    }

    public static boolean initMenu(Activity activity, Menu menu) {
        menu.add(Utility.getVersionStr(activity)).setEnabled(false);
        String current = ENVFactory.getInstance(activity).getSHARED_ENV().getID();
        for (String envId : activity.getResources().getStringArray(R.array.app_environments)) {
            // Only the item whose id equals the current shared environment's id starts checked.
            menu.add(GROUP_ENVIRONMENTS, Menu.NONE, Menu.NONE, envId).setChecked(envId.equals(current));
        }
        // Exclusive checking makes the group act like radio buttons, so checking one item unchecks
        // the others.
        menu.setGroupCheckable(GROUP_ENVIRONMENTS, true, true);
        return true;
    }

    /**
     * Switches to the chosen environment; an unknown one leaves the current in place.
     */
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        // Items outside the group, such as the disabled version line, return false so the activity
        // can handle them.
        if (item.getGroupId() != GROUP_ENVIRONMENTS) {
            return false;
        }
        String envId = item.getTitle().toString();
        // The id is saved and the item checked only when the factory accepts the switch; the
        // selection is consumed (true) either way.
        if (ENVFactory.getInstance(activity).resetCurrentEnv(envId)) {
            Utility.saveEnvValue(activity.getApplicationContext(), envId);
            // updateVersionStr reads the environment that is now current, so it has to run after
            // resetCurrentEnv.
            Utility.updateVersionStr(activity.getApplicationContext());
            item.setChecked(true);
            Toast.makeText(activity, activity.getString(R.string.environment_changed, envId), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
