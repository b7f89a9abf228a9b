package com.lanmezo.universal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lanmezo.universal.host.PlatformServer;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.model.Input;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import net.midanex.sdk.FakeRtccCore;
import net.midanex.sdk.Rtcc;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Sessions started through Universal.start on the platform stand-in and the call SDK's stand-in
 * core ("bob" is the agent who calls), with a back and a front camera; the screens are driven
 * from the intents the session starts.
 */
public abstract class UniversalUiTestBase {

    protected static final String GUEST_URL = "https://guest.lanmezo.com/call/%s?pin=123456";
    protected static PlatformServer platform;
    protected Application app;

    @Before
    public void initSdk() throws Exception {
        if (platform == null) platform = new PlatformServer(0, new File(PlatformServer.DEFAULT_DATA));
        System.setProperty(ApiGenerator.BASE_URL_PROPERTY, platform.url());
        System.setProperty("midanex.core.appid", "lanmezoapp");
        for (int id = 0; id < 2; id++) {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        FakeRtccCore.reset();
        // file roots are kept per authority: those of an earlier test point to its data directory
        final Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        clear(Rtcc.class, "instance");
        clear(Universal.class, "instance");
        app = RuntimeEnvironment.getApplication();
        Universal.init(app);
    }

    @After
    public void stopSdk() throws Exception {
        if (!Universal.is(Universal.Status.IDLE)) {
            Universal.stop();
            await(() -> Universal.is(Universal.Status.IDLE));
        }
        System.clearProperty("midanex.core.appid");
        FakeRtccCore.reset();
    }

    /** A six-digit guest session with these local buttons, which "bob" calls; the call screen opens. */
    protected ActivityController<CallActivity> startCall(String buttons) throws Exception {
        Universal.start(new Configuration.Builder().mode(Input.Mode.SIX_DIGITS).appid("lanmezoapp").pin("123456")
                .displayName("Carol").buttons(buttons).build());
        return answer();
    }

    protected ActivityController<CallActivity> answer() throws Exception {
        await(() -> Universal.is(Universal.Status.CONNECTING) && Rtcc.instance().status() == Rtcc.Status.CONNECTED);
        FakeRtccCore.ring("bob");
        await(() -> Universal.is(Universal.Status.ACTIVE));
        return Robolectric.buildActivity(CallActivity.class, startedIntent(CallActivity.class)).setup();
    }

    protected Intent startedIntent(Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the bus and the HTTP callbacks deliver, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // the clock moves on too, so that frames (layout, drawing) come
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            Thread.sleep(5);
        }
        fail("condition not met in 10 s");
    }

    protected static void clear(Class<?> type, String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
