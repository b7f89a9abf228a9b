package net.midanex.sdk;

import android.support.annotation.NonNull;

/**
 * Access point of the SDK utilities, bound to the native core.
 */
public class UtilsModule {

    /**
     * JNI is the implementation bound to the native core. This interface declares no methods.
     */
    interface Native {
        Native JNI = new Native() {};
    }

    @NonNull private final Native nativeInterface;

    UtilsModule(@NonNull final Native nativeInterface) {
        this.nativeInterface = nativeInterface;
    }
}
