/*
 * Mutable Parcelable snapshot of the remote peer's devices. Only the camera source has a setter;
 * the other flags and the zoom have getters and are set only by the Parcel constructor. Every
 * field starts false, null or 0 except cameraEnabled, which starts true. Both Parcel directions
 * move the fields in one fixed order: the camera source, eight boolean bytes, then the zoom float.
 */
package com.lanmezo.universal.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import net.midanex.sdk.VideoModule;

/**
 * What the local side knows of the remote peer's devices during a call (camera, microphone,
 * flash, shared player and screen).
 */
public class RemoteState implements Parcelable {

    /**
     * Null until set or read back from a Parcel. writeParcelable accepts null, and readParcelable
     * returns it.
     */
    @Nullable private VideoModule.CameraSource cameraSource;
    private boolean muted;
    /**
     * The only field with a non-default start, so a new RemoteState reports the camera as on.
     */
    private boolean cameraEnabled = true;
    private boolean cameraPaused;
    private boolean playerEnabled;
    private boolean playerPaused;
    private boolean flashEnabled;
    private boolean flashAvailable;
    private boolean sharingScreen;
    /**
     * From 0 (no zoom) to 1 (the camera's maximum).
     */
    private float cameraZoom;

    public RemoteState() {
    }

    @Nullable
    public VideoModule.CameraSource cameraSource() {
        return cameraSource;
    }

    public void cameraSource(@Nullable VideoModule.CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public boolean isCameraPaused() {
        return cameraPaused;
    }

    public boolean isPlayerEnabled() {
        return playerEnabled;
    }

    public boolean isPlayerPaused() {
        return playerPaused;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public boolean isFlashAvailable() {
        return flashAvailable;
    }

    public boolean isSharingScreen() {
        return sharingScreen;
    }

    public float cameraZoom() {
        return cameraZoom;
    }

    protected RemoteState(Parcel in) {
        // Passing the CameraSource class loader lets the nested Parcelable class be found when
        // reading.
        cameraSource = in.readParcelable(VideoModule.CameraSource.class.getClassLoader());
        // Each boolean is one byte, and non-zero reads as true. These eight reads follow the order
        // of the writes in writeToParcel, so a change on one side must be made on the other.
        muted = in.readByte() != 0;
        cameraEnabled = in.readByte() != 0;
        cameraPaused = in.readByte() != 0;
        playerEnabled = in.readByte() != 0;
        playerPaused = in.readByte() != 0;
        flashEnabled = in.readByte() != 0;
        flashAvailable = in.readByte() != 0;
        sharingScreen = in.readByte() != 0;
        // Read last, after the eight flag bytes, matching the writeFloat at the end of
        // writeToParcel. A value such as 0.5 comes back exactly.
        cameraZoom = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on so the camera source writes itself under the same flags.
        dest.writeParcelable(cameraSource, flags);
        dest.writeByte(muted ? (byte) 1 : (byte) 0);
        dest.writeByte(cameraEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(cameraPaused ? (byte) 1 : (byte) 0);
        dest.writeByte(playerEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(playerPaused ? (byte) 1 : (byte) 0);
        dest.writeByte(flashEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(flashAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(sharingScreen ? (byte) 1 : (byte) 0);
        dest.writeFloat(cameraZoom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild a RemoteState. newArray serves typed arrays.
     */
    public static final Creator<RemoteState> CREATOR = new Creator<RemoteState>() {
        @Override
        public RemoteState createFromParcel(Parcel in) {
            return new RemoteState(in);
        }

        @Override
        public RemoteState[] newArray(int size) {
            return new RemoteState[size];
        }
    };
}
