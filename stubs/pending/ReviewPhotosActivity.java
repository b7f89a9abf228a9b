// Placeholder for the first-commit ReviewPhotosActivity while that file waits for the types of issue 9: lets SplashActivity, LoginActivity and SummaryActivity compile. Delete it when the real file's exclude line leaves pom.xml.
// (It lies outside its package folder so that the real file's exclude line does not match it.)
package com.belremex.qebase.activity;

import android.app.Activity;

public class ReviewPhotosActivity extends Activity {
    public static long LAST_UPLOADED_TIME_STAMP = 0L;
}
