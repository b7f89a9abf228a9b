/*
 * Runs the SDK's client services over HTTP against a ClaimsServer that is started before each test
 * on the port the shared ENV names, and stopped after it. Most tests first log on to a claim
 * through MCEPClientService. Each then calls one service with an Action or Answer callback and
 * checks the decoded reply. Several also check what the server kept for the claim: its
 * received.jsonl log and the stored photo and video files. Answers arrive on the main looper, so
 * every wait goes through idleUntil. idleUntil pumps that looper until the callback's done list
 * grows, and fails after ten seconds.
 */
package com.belremex.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belremex.developer.servicesclaimcontact.ClaimContactService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.consent.ConsentClientService;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.appconfig.ConfigValue;
import com.belremex.sdk.android.domain.appconfig.qv.ConditionPhotos;
import com.belremex.sdk.android.domain.appconfig.qv.QvConfiguration;
import com.belremex.sdk.android.domain.consent.ConsentDocumentRequest;
import com.belremex.sdk.android.domain.consent.ConsentDocumentResponse;
import com.belremex.sdk.android.domain.consent.SaveConsentRequest;
import com.belremex.sdk.android.domain.consent.UserConsentDocument;
import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.sdk.android.domain.retake.RetakeImageList;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.AppConfigRequest;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;
import com.belremex.sdk.android.servicesappconfig.AppConfigClientService;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.RetakeImagesService;
import com.belremex.sdk.android.upload.StatusClientService;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;
import com.belremex.stub.ClaimsServer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The claims SDK's services as the app calls them, against the stand-in claims server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimsServicesTest {

    /**
     * JUnit gives each test a fresh directory and removes it afterwards, so files the server
     * writes for one test are never seen by the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    /**
     * The shared environment that every service here is built with; its PORT is also the port the
     * server listens on, which is how the services' URLs reach it.
     */
    private ENV env;
    private ClaimsServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        env = ENVFactory.getInstance(context).getSHARED_ENV();
        // The server reads its fixture data from ClaimsServer.DEFAULT_DATA and is handed a new
        // "server" folder inside this test's temporary directory.
        server = new ClaimsServer(new File(ClaimsServer.DEFAULT_DATA), folder.newFolder("server"))
                .start(Integer.parseInt(env.getPORT()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logonWithServerUnreachableFails() {
        // Stopping the server before the call makes the connection fail. The callback then carries
        // status 0, no error body, and only the Throwable.
        server.stop();
        Action action = new Action();
        new MCEPClientService(env).onLogon("QE-1001", "Ramirez", action);
        action.await();
        assertEquals(0, action.status);
        assertNull(action.error);
        // The Throwable's message doubles as the assertion message, so a failure shows what was
        // actually thrown. Lower-casing lets "refused" match regardless of capitals.
        assertTrue(action.t.getMessage(), action.t.getMessage().toLowerCase().contains("refused"));
    }

    @Test
    public void claimStatusAndRetakeImages() {
        // Claim QE-1002 is expected to be in the retake-required state with three retake entries
        // and a video request.
        logon("QE-1002", "Okafor");
        Answer<StatusResponse> status = new Answer<>(new TypeReference<StatusResponse>() {
        });
        new StatusClientService(env).getStatus(status);
        assertEquals(StatusResponse.QESTATUS_CODE.QE_RETAKE_REQ, status.await().getStatusCode());

        Answer<RetakeImageList> retake = new Answer<>(new TypeReference<RetakeImageList>() {
        });
        new RetakeImagesService(env).getRetakeImages(retake);
        assertEquals(3, retake.await().getRetake().size());
        // retake.value was already filled in by await on the line above, so it is read directly.
        assertEquals("Reading not visible", retake.value.getRetake().get(1).getRetakeReason());
        assertTrue(retake.value.getRequestVideo().isVideoRequested());
    }

    @Test
    public void appConfigValuesMergeClaimOverrides() throws Exception {
        logon("QE-1001", "Ramirez");
        // The same request object is reused below with only its config type changed.
        AppConfigRequest request = new AppConfigRequest();
        request.setConfigType("QE_APP_FEATURE");
        Answer<AppConfigResponse> features = new Answer<>(new TypeReference<AppConfigResponse>() {
        });
        new AppConfigClientService(env).getAppConfigValues(request, features);
        assertEquals("QE_APP_FEATURE", features.await().getConfigType());
        // value returns null when the code is absent, so a missing entry fails this assertEquals
        // instead of throwing.
        assertEquals("Y", value(features.value, "HEAT_MAPS"));
        assertEquals("Y", value(features.value, "POI"));

        request.setConfigType("QCKVAL_CONFIG");
        Answer<AppConfigResponse> quickValuation = new Answer<>(new TypeReference<AppConfigResponse>() {
        });
        new AppConfigClientService(env).getAppConfigValues(request, quickValuation);
        // The QCKVAL_MOB_CONFIG entry holds a JSON string, which is parsed here into a
        // QvConfiguration.
        QvConfiguration config = new ObjectMapper().readValue(value(quickValuation.await(), "QCKVAL_MOB_CONFIG"), QvConfiguration.class);
        assertTrue(config.getConditionPhotos().getSpecificCategory(ConditionPhotos.COND_CAT_TYPE.PASSSIDE).getPhotos().get(0).isOmit());
    }

    @Test
    public void claimDetailsAreSaved() throws Exception {
        logon("QE-1001", "Ramirez");
        SaveClaimDetailsRequest request = new SaveClaimDetailsRequest();
        request.setVinscanSuccess("Y");
        request.setCapturedPOI(4);
        Answer<GenericCCCApiResponse> saved = new Answer<>(new TypeReference<GenericCCCApiResponse>() {
        });
        new ClaimContactService(context, env).saveClaimDetails(request, saved);
        assertEquals("OK", saved.await().getStatus());
        // The log must hold the body with exactly the two fields that were set, in this order, and
        // capturedPOI unquoted as a number. Any unset field that was serialized would break the
        // match.
        assertTrue(received("QE-1001").contains("\"body\":{\"vinscanSuccess\":\"Y\",\"capturedPOI\":4}"));
    }

    @Test
    public void photosUploadInOrderAndMoveTheClaimOn() throws Exception {
        logon("QE-1001", "Ramirez");
        DataService dataService = DataService.getInstance(context);
        // Rear is saved first but has order 2, and front has order 1. The expected "front 1",
        // "rear 0" shows that uploads follow the order field, not the saving order, and that the
        // pending count falls to 0.
        dataService.saveImage("img-qe-1001", photo("rear", 2), "rear-jpeg".getBytes(), new byte[1]);
        dataService.saveImage("img-qe-1001", photo("front", 1), "front-jpeg".getBytes(), new byte[1]);
        // The estimate entry exists so the test can check that a successful upload removes it.
        dataService.getPersistenceService().save("estimate-qe-1001", new TcorResponse());

        final List<String> uploads = new ArrayList<>();
        // Single-element arrays and a final list let the anonymous callback write results that the
        // test can read afterwards.
        final long[] lastUploaded = new long[1];
        QELocalStorageCapturedPhotoService.getInstance(context, "estimate-qe-1001", "img-qe-1001")
                .upload("4T1BF1FK5GU123456", new CapturedPhotoService.OnUploadCallback() {
                    @Override
                    public void onSuccess(CapturedPhotoInfo photoInfo, int pending) {
                        uploads.add(photoInfo.getName() + " " + pending);
                        lastUploaded[0] = photoInfo.getLastUploaded();
                    }

                    @Override
                    public void onFailure(CapturedPhotoInfo photoInfo, String message, int pending) {
                        uploads.add("failed " + message);
                    }
                });
        // Waits for one callback per saved photo.
        idleUntil(uploads, 2);
        assertEquals(java.util.Arrays.asList("front 1", "rear 0"), uploads);
        for (ImageMetadata image : dataService.getImageCollection("img-qe-1001").getImages()) {
            assertTrue(image.isUploaded());
            // Each image must hold exactly one upload time, equal to the lastUploaded reported by
            // the last success callback. Both photos therefore carry the same stamp.
            assertEquals(Collections.singletonList(lastUploaded[0]), image.getUploadTimeStamps());
        }
        assertFalse(dataService.getPersistenceService().exists("estimate-qe-1001"));
        // The server stores each photo as photos/<id>.jpg containing the raw bytes that were
        // saved.
        assertEquals("front-jpeg", new String(Files.readAllBytes(new File(server.claimDir("QE-1001"), "photos/front.jpg").toPath())));

        Answer<StatusResponse> status = new Answer<>(new TypeReference<StatusResponse>() {
        });
        new StatusClientService(env).getStatus(status);
        // After the photos are in, the claim's status moves on to QE_EST_AVAIL.
        assertEquals(StatusResponse.QESTATUS_CODE.QE_EST_AVAIL, status.await().getStatusCode());
    }

    @Test
    public void videosUploadWithProgress() throws Exception {
        logon("QE-1001", "Ramirez");
        // Only the call's side effects matter here; its result is discarded before the video
        // handler is used.
        DataService.getInstance(context);
        // The key is set before addVideoToCollection so the video lands in collection
        // "vid-qe-1001".
        RunTimeVariableProvider.setVideoCollectionKey("vid-qe-1001");
        File file = folder.newFile("damage.mp4");
        // 200,000 zero bytes; the server-side file length is checked against this count at the
        // end.
        Files.write(file.toPath(), new byte[200_000]);
        VideoItem video = new VideoItem();
        video.setId("v1");
        video.setTitle("Damage video");
        video.setVideoPath(file.getPath());
        video.setType(VIDEO_TYPE.DAMAGE);
        // lastModified is 1000, older than the 5000 later passed to uploadVideos.
        video.setLastModified(1000);
        SDKConfigurator.getVideoCollectionHandler().addVideoToCollection(video);

        // No estimate key is given; only videos are uploaded through this service.
        CapturedPhotoService service = QELocalStorageCapturedPhotoService.getInstance(context, null, "img-qe-1001");
        final List<String> events = new ArrayList<>();
        // progress[0] keeps the largest bytesSent seen and progress[1] the largest bytesTotal.
        final long[] progress = new long[2];
        CapturedPhotoService.OnUploadProgressCallback callback = new CapturedPhotoService.OnUploadProgressCallback() {
            @Override
            public void onSuccess(VideoItem videoItem, int pending) {
                events.add((videoItem == null ? "none" : videoItem.getTitle()) + " " + pending);
            }

            @Override
            public void onFailure(VideoItem videoItem, String message, int pending) {
                events.add("failed " + message);
            }

            @Override
            public void onProgress(VideoItem videoItem, long bytesSent, long bytesTotal) {
                // the upload's progress, then that of reading the answer
                progress[0] = Math.max(progress[0], bytesSent);
                progress[1] = Math.max(progress[1], bytesTotal);
            }
        };
        service.uploadVideos(5000L, callback);
        idleUntil(events, 1);
        assertEquals("Damage video 0", events.get(0));
        // The total must exceed the file's 200,000 bytes. The assertion message prints sent/total
        // if it does not.
        assertTrue(progress[0] + "/" + progress[1], progress[1] > 200_000);
        // The highest bytesSent must reach the highest bytesTotal, meaning progress ran to
        // completion.
        assertEquals(progress[1], progress[0]);
        // The video's lastUploaded becomes the 5000 passed to uploadVideos, not its lastModified
        // of 1000.
        assertEquals(5000L, SDKConfigurator.getVideoCollectionHandler().retrieveVideoCollection().getVideos().get(0).getLastUploaded());
        assertEquals(200_000, new File(server.claimDir("QE-1001"), "videos/damage.mp4").length());

        // With nothing left to upload and a null time, the callback fires with a null item and 0
        // pending. It fires before this method returns, since the next line reads it without
        // idling the looper.
        service.uploadVideos(null, callback);
        assertEquals("none 0", events.get(1));
    }

    @Test
    public void consentDocumentVersionDocumentAndSave() throws Exception {
        // No logon precedes these calls, so the consent service is exercised without a claim
        // session.
        ConsentClientService service = new ConsentClientService(env);
        ConsentDocumentRequest request = new ConsentDocumentRequest();
        request.setApplicationId("EXPCL");
        request.setChannelType("MNA");
        request.setCompanyCode(env.getINSURANCE_COMPANY_CODE());
        request.setConsentCategoryType("TOU");
        request.setConsentDocumentLanguage("ENG");
        // With "N" only the version comes back, and the document data is null.
        request.setRetrieveDocument("N");
        Answer<ConsentDocumentResponse> version = new Answer<>(new TypeReference<ConsentDocumentResponse>() {
        });
        service.requestLatestLibrary(request, version);
        assertEquals("3", version.await().getConsentDocumentVersion());
        assertNull(version.value.getConsentDocumentData());

        request.setRetrieveDocument("Y");
        // Asking again with "Y" and "ESP" returns the Spanish document text of the same version 3.
        request.setConsentDocumentLanguage("ESP");
        Answer<ConsentDocumentResponse> document = new Answer<>(new TypeReference<ConsentDocumentResponse>() {
        });
        service.requestLatestLibrary(request, document);
        assertTrue(document.await().getConsentDocumentData().startsWith("Condiciones de uso, version 3."));

        UserConsentDocument accepted = new UserConsentDocument();
        accepted.setConsentCategoryType("TOU");
        accepted.setConsentDocumentVersion("3");
        SaveConsentRequest save = new SaveConsentRequest();
        save.setRefType("CLAIM");
        save.setCustRefId("QE-1002");
        save.setConsentUserLastName("Okafor");
        save.setUserConsentDocument(Collections.singletonList(accepted));
        // A Void answer has no value to check, so success is judged by error staying null after
        // await.
        Answer<Void> saved = new Answer<>(new TypeReference<Void>() {
        });
        service.saveConsent(save, saved);
        saved.await();
        assertNull(saved.error);
        // The saved consent is logged under the claim named by custRefId, QE-1002.
        assertTrue(received("QE-1002").contains("\"consentDocumentVersion\":\"3\""));
    }

    /**
     * Builds vehicle photo metadata with the id doubling as description, the given order, and the
     * current time as last modified.
     */
    private static ImageMetadata photo(String id, int order) {
        ImageMetadata image = new ImageMetadata();
        image.setId(id);
        image.setDescription(id);
        image.setOrder(order);
        image.setType(IMAGE_TYPE.VEHICLE);
        image.setLastModified(System.currentTimeMillis());
        return image;
    }

    /**
     * Reads the claim's whole request log as UTF-8, one JSON record per line.
     */
    private String received(String claimId) throws Exception {
        return new String(Files.readAllBytes(new File(server.claimDir(claimId), "received.jsonl").toPath()), StandardCharsets.UTF_8);
    }

    private static String value(AppConfigResponse response, String code) {
        for (ConfigValue value : response.getConfigValues()) {
            if (value.getCode().equals(code)) {
                return value.getValue();
            }
        }
        return null;
    }

    /**
     * Logs on and fails the test unless onSuccess ran; the failure message includes the Throwable.
     */
    private void logon(String claim, String lastName) {
        Action action = new Action();
        new MCEPClientService(env).onLogon(claim, lastName, action);
        action.await();
        assertTrue("logon failed: " + action.t, action.succeeded);
    }

    /** Runs the main looper, where the answers arrive, until the list holds that many entries. */
    private static void idleUntil(List<?> list, int size) {
        // Deadline of ten seconds from now.
        long end = System.currentTimeMillis() + 10_000;
        while (list.size() < size) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time: " + list);
            }
            // Runs every task queued on the main looper, which is where the SDK posts its
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background network threads make progress between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt is turned into an AssertionError so the test fails instead of
                // looping on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records the outcome of a no-value action callback. The done list gains one entry per answer,
     * which is what idleUntil counts.
     */
    private static class Action implements OnCCCAPIActionCallback {
        final List<Boolean> done = new ArrayList<>();
        boolean succeeded;
        RESTErrorResponse error;
        int status;
        Throwable t;

        @Override
        public void onSuccess() {
            succeeded = true;
            done.add(true);
        }

        @Override
        public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
            error = result;
            status = statusCode;
            this.t = t;
            done.add(false);
        }

        void await() {
            idleUntil(done, 1);
        }
    }

    /**
     * A typed callback: the TypeReference is handed to the base class through
     * getSuccessTypeReference, since the generic type is erased at run time.
     */
    private static class Answer<T> extends BaseCCCAPIRequestCallback<T> {
        final TypeReference<T> type;
        final List<Boolean> done = new ArrayList<>();
        T value;
        RESTErrorResponse error;

        Answer(TypeReference<T> type) {
            this.type = type;
        }

        @Override
        public TypeReference<T> getSuccessTypeReference() {
            return type;
        }

        @Override
        public void onSuccess(T result) {
            value = result;
            done.add(true);
        }

        /**
         * Only the error body is kept; status code and Throwable are dropped.
         */
        @Override
        public void onFailure(RESTErrorResponse result, int statusCode, Throwable t) {
            error = result;
            done.add(false);
        }

        /**
         * Blocks the test until one answer has arrived; returns the decoded value, or null after a
         * failure.
         */
        T await() {
            idleUntil(done, 1);
            return value;
        }
    }
}
