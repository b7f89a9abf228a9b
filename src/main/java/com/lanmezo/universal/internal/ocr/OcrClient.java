/*
 * Uploads a camera frame for OCR. The JPEG bytes are decoded, and a centred region matching the
 * use case's OCR aspect ratio is cut out, shrunk by its safe area and rotated by the camera's
 * preview correction. The region is re-encoded as JPEG at quality 90 and sent as a multipart
 * request whose JSON part names a random picture id. The outcome is reported through
 * UploadCallback.
 */
package com.lanmezo.universal.internal.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.lanmezo.universal.Universal;
import com.lanmezo.universal.internal.api.ApiGenerator;
import com.lanmezo.universal.internal.api.Headers;
import com.lanmezo.universal.internal.api.reference.Reference;
import com.lanmezo.universal.model.Configuration;
import com.lanmezo.universal.util.Environment;
import com.lanmezo.universal.util.Trace;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.midanex.sdk.VideoModule;
import net.midanex.sdk.util.CameraUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OcrClient {
    private static final String TAG = "OcrClient: ";
    /**
     * One lazily built OcrApi per Environment, created and cached by ApiGenerator.get.
     */
    private static final Map<Environment, OcrApi> apis = new HashMap<>(1);

    private static OcrApi get(Environment environment) {
        return ApiGenerator.get(OcrApi.class, apis, environment);
    }

    /**
     * Returns the enqueued call so the caller can cancel it. Returns null, with no upload and no
     * callback, when the configuration has no use case.
     */
    public static Call<?> upload(@NonNull Configuration configuration, byte[] data, @NonNull VideoModule.CameraSource cameraSource, int orientation, @NonNull final UploadCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Reference.Usecase usecase = configuration.usecase();
        if (usecase == null) return null;
        // The safe area is halved because inset() trims each side; a safe area of 0.2 removes 10%
        // from every edge.
        Bitmap cropped = extractBitmap(cameraSource, bitmap, usecase.ocrRatio, usecase.ocrSafeArea / 2f);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        String pictureId = UUID.randomUUID().toString();
        // The orientation is sent as the "agent" attribute, and the picture id ties this metadata
        // to the image part named below.
        String meta = "{\"attributes\":{\"agent\":\"" + orientation + "\",\"picture\":\"" + pictureId + "\"},\"type\":\"ocr\"}";
        MultipartBody.Part dataPart = MultipartBody.Part.createFormData("data", null, RequestBody.create(MediaType.parse("application/json"), meta));
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOutputStream.toByteArray());
        MultipartBody.Part formData = MultipartBody.Part.createFormData(pictureId, pictureId + ".jpg", requestBody);
        String authorization = Headers.Authorization.BEARER_REFERENCE.with(configuration.lanmezo());
        Call<Void> call = get(Environment.with(configuration)).upload(authorization, dataPart, formData);
        // A non-2xx response goes to onUploadError, while a transport failure or exception goes to
        // onUploadFailure.
        call.enqueue(new Callback<Void>() {
            @Override public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (!response.isSuccessful()) {
                    callback.onUploadError();
                    return;
                }
                callback.onUploadSuccess();
            }
            @Override public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                callback.onUploadFailure();
            }
        });
        return call;
    }

    /**
     * Example: a 1280x720 frame with ratio 1.5, padding 0.1 and orientation 0 gives 1280/1.5 ≈ 853
     * > 720, so the box is 1080x720. The inset makes it 864x576, and it is placed at (208, 72).
     */
    private static Bitmap extractBitmap(@NonNull VideoModule.CameraSource cameraSource, Bitmap bitmap, float ratio, float padding) {
        Matrix matrix = findRotationMatrix(Universal.context(), cameraSource);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int orientation = CameraUtils.getInternalPreviewCorrection(cameraSource, ((WindowManager) Universal.context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        boolean reversed = (orientation == 90 || orientation == 270);
        Rect rect = new Rect(0, 0, width, height);
        // The swap is undone at the second check below, so crop always receives the bitmap's own
        // width and height.
        if (reversed) rect.set(0, 0, rect.height(), rect.width());
        RectF rectF = new RectF();
        float marginValue = 0;
        // For 90/270 the ratio is inverted so that the requested ratio holds after the rotation
        // matrix turns the crop.
        if (reversed) ratio = 1 / ratio;
        // Picks the largest box of the given ratio that fits: height-bound when the width-derived
        // height would overflow, width-bound otherwise.
        if (width / ratio > height) {
            marginValue = height;
            rectF.set(0, 0, marginValue * ratio, marginValue);
        } else {
            marginValue = width;
            rectF.set(0, 0, marginValue, marginValue / ratio);
        }
        if (reversed) rect.set(0, 0, rect.height(), rect.width());
        rectF.inset(rectF.width() * padding, rectF.height() * padding);
        rectF.offsetTo((width - rectF.width()) / 2f, (height - rectF.height()) / 2);
        return crop(bitmap, rect, rectF, matrix, reversed);
    }

    /**
     * frameWidth and frameHeight reduce to the frame size truncated to int, and the margins centre
     * that region in the bitmap. createBitmap then applies the rotation matrix to the extracted
     * pixels, with filtering on.
     */
    private static Bitmap crop(Bitmap bitmap, Rect sensorFrameRect, RectF frameRect, Matrix matrix, boolean reversed) {
        int sensorFrameWidth = sensorFrameRect.width();
        int sensorFrameHeight = sensorFrameRect.height();
        int frameHeight = (int) (sensorFrameHeight * frameRect.height() / (float) sensorFrameHeight);
        int frameWidth = (int) (sensorFrameWidth * frameRect.width() / (float) sensorFrameWidth);
        float widthMargin = (sensorFrameWidth - frameWidth) / 2f;
        float heightMargin = (sensorFrameHeight - frameHeight) / 2f;
        return Bitmap.createBitmap(bitmap, (int)widthMargin, (int)heightMargin, frameWidth, frameHeight, matrix, true);
    }

    /**
     * Any correction other than 0, 90, 180 or 270 leaves the identity matrix.
     */
    private static Matrix findRotationMatrix(@NonNull Context context, @NonNull VideoModule.CameraSource cameraSource) {
        int orientation = CameraUtils.getInternalPreviewCorrection(cameraSource, ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        Trace.d("findRotationMatrix: " + orientation);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 0:
                break;
            case 90:
                matrix.preRotate(90);
                break;
            case 180:
                matrix.preRotate(180);
                break;
            case 270:
                matrix.preRotate(270);
                break;
        }
        return matrix;
    }

    /**
     * Per enqueued upload, exactly one of these is called.
     */
    public interface UploadCallback {
        void onUploadSuccess();
        void onUploadError();
        void onUploadFailure();
    }
}
