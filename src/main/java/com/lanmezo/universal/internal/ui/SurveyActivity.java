/*
 * Shows a survey prompt in its own activity and sends the user to the survey page. start checks
 * and updates the Survey from the Configuration, then launches the activity with the survey
 * parcelled as an extra. onCreate finishes at once when there is no survey, or redirects straight
 * away for an immediate survey. Otherwise onStart shows a non-cancelable dialog whose positive
 * button redirects and whose negative button finishes. The dialog is kept in a field, shown on
 * each start and dismissed on each stop.
 */
package com.lanmezo.universal.internal.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.lanmezo.universal.R;
import com.lanmezo.universal.internal.model.Survey;
import com.lanmezo.universal.internal.util.CustomTabsHelper;
import com.lanmezo.universal.internal.util.Util;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Trace;

public class SurveyActivity extends AppCompatActivity {

  private static final String EXTRA_SURVEY = "extra.survey";

  private AlertDialog dialog;
  private Survey survey;

  /**
   * Does nothing when the configuration has no survey or the survey is not valid. update runs
   * before the survey is put into the intent.
   */
  public static void start(@NonNull Context context, @NonNull Configuration configuration) {
    final Survey survey = configuration.survey();
    if (survey != null && survey.isValid()) {
      survey.update(context, configuration);
      context.startActivity(createIntent(context, survey));
    }
  }

  @NonNull
  private static Intent createIntent(Context context, @NonNull Survey survey) {
    final Intent intent = new Intent(context, SurveyActivity.class);
    // NEW_TASK is needed because the caller may pass a context that is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(SurveyActivity.EXTRA_SURVEY, survey);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(null);
    survey = getIntent().getParcelableExtra(EXTRA_SURVEY);
    // A missing or unreadable extra ends the activity before any dialog is built.
    if (survey == null) {
      finish();
    } else if (survey.immediate) {
      redirectToSurveyAndFinish();
    }
  }

  /**
   * Opens survey.uri in a Custom Tab when a browser package is returned, and otherwise in any
   * ACTION_VIEW handler. A launch failure is only logged, and the activity finishes either way.
   */
  private void redirectToSurveyAndFinish() {
    final Uri uri = survey.uri(this);
    Trace.i(String.format("Survey redirection: %s", uri));
    // The Custom Tab lookup runs only when Util.hasIcsMr1() is true; otherwise the null package
    // forces the plain view intent.
    final String browserPackageName = Util.hasIcsMr1() ? CustomTabsHelper.getPackageNameToUse(this) : null;
    if (browserPackageName == null) {
      final Intent browser = new Intent(Intent.ACTION_VIEW, uri);
      browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        startActivity(browser);
      } catch (ActivityNotFoundException e) {
        Trace.e(e);
      }
    } else {
      final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
          .setShowTitle(true)
          .enableUrlBarHiding()
          .setToolbarColor(ContextCompat.getColor(this, R.color.universal_colorPrimary))
          .setStartAnimations(this, android.R.anim.fade_in, android.R.anim.fade_out)
          .build();
      // Pinning the package sends the tab to the browser that the helper picked.
      customTabsIntent.intent.setPackage(browserPackageName);
      try {
        customTabsIntent.launchUrl(this, uri);
      } catch (ActivityNotFoundException e) {
        Trace.e(e);
      }
    }
    finish();
  }

  private void displayAlertDialog() {
    // Keeps a dialog from being shown on an activity that is already ending, as after a redirect
    // or a missing survey.
    if (isFinishing()) {
      return;
    }
    // The dialog is built once and reused. dismissAlertDialog nulls it, so the next onStart
    // rebuilds it.
    if (dialog == null) {
      // setCancelable(false) below means a back press cannot dismiss the dialog; the user must
      // pick one of the two buttons.
      dialog = new AlertDialog.Builder(this)
          .setMessage(survey.title)
          .setPositiveButton(survey.button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              redirectToSurveyAndFinish();
            }
          }).setNegativeButton(R.string.universal_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          }).setCancelable(false).create();
    }
    // Avoids a second show when onStart runs while the dialog is still visible.
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  private void dismissAlertDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      // The field is cleared only when the dialog was showing.
      dialog = null;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    displayAlertDialog();
  }

  @Override
  protected void onStop() {
    // Dismissing in onStop drops the dialog while the activity is hidden; onStart then shows a
    // fresh one.
    dismissAlertDialog();
    super.onStop();
  }
}
