package com.belremex.qebase.activity;

import android.app.Activity;

/**
 * The screen of the video chat prompt (issue 13), started by the splash and the login; its issue gives it its content.
 */
public class VideoChatPromptActivity extends Activity {
}
