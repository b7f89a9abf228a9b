package com.belremex.sdk.android.domain.legacy;

/**
 * The estimate's PDF document, kept in the persistence service.
 */
public class EstimatePDF implements java.io.Serializable {

    /**
     * The array is stored and returned by reference, not copied.
     */
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
