// Placeholder for ConditionEquipmentMainActivity, the quick-valuation condition photo flow that issue 11 writes: lets SummaryActivity compile. Delete it when issue 11's real file lands.
// (It lies outside its package folder, like the other placeholders here.)
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.app.Activity;

public class ConditionEquipmentMainActivity extends Activity {
}
