/*
 * Drives the quick-valuation screens under Robolectric against a ClaimsServer, with claim QE-1003
 * logged on before every test. The tests cover starting from the summary screen and taking and
 * submitting condition photos. They also cover choosing shops by state and city, and picking a DRP
 * location. Each checks the UI and, where something is sent, the claim's received.jsonl on the
 * server. Waits use waitFor with lambdas that return null until a condition holds; the first
 * non-null value becomes waitFor's result.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static com.belremex.qebase.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belremex.qebase.activity.SummaryActivity;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.sdk.android.domain.appconfig.qv.ConditionPhotos;
import com.belremex.sdk.android.domain.appconfig.qv.QvConfiguration;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.activity.ConditionEquipmentMainActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.DrpLocationActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ShopSelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.stub.ClaimsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Quick valuation from the summary of a claim waiting for condition photos (QE-1003), against the
 * stand-in claims server.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickValuationTest {

    /**
     * Gives each test a fresh folder for the server's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ClaimsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), folder.newFolder("server"))
                .start(Integer.parseInt(ENVFactory.getInstance(app).getSHARED_ENV().getPORT()));
        // FileProvider caches its roots per authority: each test has another files directory
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Logging on here means every test starts with a session, AppState filled in, and keys set
        // up.
        logon("QE-1003", "Nguyen");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void summaryFetchesAndSavesTheConfigurationThenOpensConditionPhotos() {
        // startQuickValuation returns the intent the summary started for a result.
        Intent intent = startQuickValuation(Robolectric.buildActivity(SummaryActivity.class).setup().get());
        assertEquals(ConditionEquipmentMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra(ConditionEquipmentMainActivity.INTENT_BODY_TYPE));
        // Reading the configuration back from DataService shows the fetched configuration was
        // saved locally.
        QvConfiguration configuration = QvDataUtil.getQvConfiguration(DataService.getInstance(app));
        assertEquals(4, configuration.getConditionPhotos().getSpecificCategory(ConditionPhotos.COND_CAT_TYPE.EXTERIOR).getPhotos().size());
        assertTrue(configuration.getConditionPhotos().getSpecificCategory(ConditionPhotos.COND_CAT_TYPE.PASSSIDE).isDisabled());
    }

    @Test
    public void conditionPhotosAreTakenSubmittedAndShownOnTheSummary() throws Exception {
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        Intent intent = startQuickValuation(summary);
        ConditionEquipmentMainActivity qv = Robolectric.buildActivity(ConditionEquipmentMainActivity.class, intent).setup().get();
        // Two clicks on continue step through onboarding to the main view.
        qv.findViewById(R.id.qv_onboarding_continue).performClick();
        qv.findViewById(R.id.qv_onboarding_continue).performClick();
        assertEquals(View.VISIBLE, qv.findViewById(R.id.qv_main).getVisibility());
        // exterior (4 photos), interior (2), driver side (optional), additional; the passenger side is omitted
        LinearLayout rows = qv.findViewById(R.id.qv_category_list);
        assertEquals(4, rows.getChildCount());
        View submit = qv.findViewById(R.id.qv_submit);
        // Camera permission is granted before the first capture click so the capture starts camera
        // intents.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Submit stays disabled after the exterior photos and turns on only once the interior's 2
        // of 2 are taken. The optional driver side is not needed.
        assertEquals(4, takePhotos(qv, rows.getChildAt(0)));
        assertFalse(submit.isEnabled());
        assertEquals(2, takePhotos(qv, rows.getChildAt(1)));
        assertEquals("2 of 2 photos", ((TextView) rows.getChildAt(1).findViewById(R.id.qv_category_count)).getText().toString());
        assertTrue(submit.isEnabled());

        submit.performClick();
        // The activity reports its submission by setting result code 33, and the wait ends when
        // that code appears.
        waitFor(() -> shadowOf(qv).getResultCode() == 33 ? true : null);
        assertEquals(View.VISIBLE, qv.findViewById(R.id.qv_repair_section).getVisibility());
        // 4 exterior plus 2 interior photos make the 6 files stored for the claim.
        assertEquals(6, new File(server.claimDir("QE-1003"), "photos").list().length);

        // Hands the same result code 33 back to the summary. Idling 100 ms then lets its delayed
        // work run.
        shadowOf(summary).receiveResult(intent, 33, null);
        idle(100);
        LinearLayout cards = summary.findViewById(R.id.qv_photo_container);
        assertEquals(2, cards.getChildCount());
        assertEquals(4, ((GridView) cards.getChildAt(0).findViewById(R.id.summary_photo_grid_qv_photo)).getCount());
        assertEquals(View.GONE, summary.findViewById(R.id.qv_summary_container_wrapper).getVisibility());
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void shopIsChosenByStateAndCityWithinTheOneShopLimitThenAssigned() throws Exception {
        ShopSelectionActivity shops = Robolectric.buildActivity(ShopSelectionActivity.class).setup().get();
        ListView cities = shops.findViewById(R.id.qv_city_list);
        // Waits until the city list shows four rows.
        waitFor(() -> cities.getAdapter() != null && cities.getChildCount() == 4 ? true : null);
        // SELECT ALL, CHICAGO, OAK_PARK, EVANSTON of the first state, IL
        assertEquals("OakPark", ((TextView) cities.getChildAt(2).findViewById(R.id.item_text)).getText().toString());
        // Positions 1 and 3 are CHICAGO and EVANSTON, the two cities expected in the submitted
        // payload.
        check(cities, 1);
        check(cities, 3);
        shops.findViewById(R.id.qv_show_shops).performClick();
        ListView list = shops.findViewById(R.id.qv_shop_list);
        waitFor(() -> list.getChildCount() == 3 ? true : null);

        // This first submission happens with no shop checked; the single assignments record
        // asserted below shows it sends nothing.
        shops.findViewById(R.id.qv_submit_assignment).performClick();
        // With a one-shop limit, row 0 is checked and the click on row 1 is refused, as the
        // assertion shows.
        check(list, 0);
        check(list, 1);
        check(list, 2);
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.item_checkbox)).isChecked());
        // Unchecking row 0 frees the slot so row 2, Evanston, can be checked.
        check(list, 0);
        check(list, 2);
        EditText filter = shops.findViewById(R.id.qv_shop_filter);
        // Filtering narrows the list to one shop, clearing brings back all 3, and filtering again
        // leaves only Evanston before submitting. The checked shop survives the filter changes.
        filter.setText("evan");
        waitFor(() -> list.getAdapter().getCount() == 1 ? true : null);
        filter.setText("");
        waitFor(() -> list.getAdapter().getCount() == 3 ? true : null);
        filter.setText("evan");
        waitFor(() -> list.getAdapter().getCount() == 1 ? true : null);

        shops.findViewById(R.id.qv_submit_assignment).performClick();
        TextView result = shops.findViewById(R.id.qv_assignment_result);
        waitFor(() -> result.getText().length() > 0 ? true : null);
        assertEquals("Evanston Collision Center: ASSIGNED (SA-QE-1003-1)", result.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(shops).getResultCode());
        String received = received();
        // Cities are sent as codes, not display names, together with the state and the one chosen
        // shop.
        assertTrue(received, received.contains("\"state\":\"IL\",\"cities\":[\"CHICAGO\",\"EVANSTON\"],\"shops\":[\"Evanston Collision Center\"]"));
        // Splitting on the marker gives one more part than it has occurrences. "x M y" gives 2
        // parts, so the count is exactly one assignments request.
        assertEquals(1, received.split("\"kind\":\"assignments\"").length - 1);
    }

    @Test
    public void drpLocationIsChosenAndSubmittedAsTheOption() throws Exception {
        DrpLocationActivity drp = Robolectric.buildActivity(DrpLocationActivity.class).setup().get();
        Spinner locations = drp.findViewById(R.id.qv_drp_location_spinner);
        waitFor(() -> locations.getAdapter() != null ? true : null);
        // Two DRP locations are offered; selecting the second shows its address.
        assertEquals(2, locations.getAdapter().getCount());
        locations.setSelection(1);
        TextView address = drp.findViewById(R.id.qv_drp_location_address);
        waitFor(() -> address.getText().toString().equals("1700 Main St, Evanston") ? true : null);

        drp.findViewById(R.id.qv_submit_options).performClick();
        TextView result = drp.findViewById(R.id.qv_options_result);
        waitFor(() -> result.getText().length() > 0 ? true : null);
        assertEquals("Your vehicle will be repaired at Evanston Collision Center, 1700 Main St, Evanston. Confirmation: C-QE-1003-DRP-2",
                result.getText().toString());
        // The chosen location goes out as the DRP_LOCATION option for assignment DRP-QE-1003.
        assertTrue(received().contains("{\"assignmentId\":\"DRP-QE-1003\",\"optionCode\":\"DRP_LOCATION\",\"optionValue\":\"DRP-2\"}"));
    }

    /** Waits for the summary's quick-valuation card and starts quick valuation from it. */
    private Intent startQuickValuation(SummaryActivity summary) {
        // Waits until the summary's quick-valuation container has at least one child and returns
        // that container.
        LinearLayout section = waitFor(() -> {
            LinearLayout container = summary.findViewById(R.id.qv_summary_container);
            return container != null && container.getChildCount() > 0 ? container : null;
        });
        summary.goToQVMain(section);
        return waitFor(() -> {
            // This call takes the next started intent off the queue and gives null until one has
            // been started.
            ShadowActivity.IntentForResult started = shadowOf(summary).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        });
    }

    /** Takes the photos the category's button asks for, the camera writing each; gives their number. */
    private int takePhotos(ConditionEquipmentMainActivity qv, View row) throws Exception {
        // The capture click queues one camera intent per photo in the category; the loop consumes
        // them until none is left.
        row.findViewById(R.id.qv_category_capture).performClick();
        int taken = 0;
        for (ShadowActivity.IntentForResult camera; (camera = shadowOf(qv).getNextStartedActivityForResult()) != null; taken++) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes a small JPEG where the intent's output URI points, under the files
            // directory's capture folder, named after the URI's last path segment.
            try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "capture/" + output.getLastPathSegment()))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The result is delivered only after the file exists, so the activity finds the photo
            // when it handles it.
            shadowOf(qv).receiveResult(camera.intent, Activity.RESULT_OK, null);
        }
        return taken;
    }

    private static void check(ListView list, int position) {
        // Clicks the row's checkbox itself, not the row.
        list.getChildAt(position).findViewById(R.id.item_checkbox).performClick();
    }

    private String received() throws Exception {
        return new String(Files.readAllBytes(new File(server.claimDir("QE-1003"), "received.jsonl").toPath()), StandardCharsets.UTF_8);
    }

    private void logon(String claimRefId, String lastName) {
        final boolean[] done = new boolean[1];
        new MCEPClientService(ENVFactory.getInstance(app).getSHARED_ENV()).onLogon(claimRefId, lastName, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
                fail("logon: " + statusCode);
            }
        });
        waitFor(() -> done[0] ? true : null);
        // After a successful logon, the claim and last name go into AppState and keys are set up,
        // so the screens under test have them.
        AppState.CLAIM_REF_ID = claimRefId;
        AppState.LAST_NAME = lastName;
        KeyHelper.setupKeys(claimRefId, app);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running tasks that fall due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
