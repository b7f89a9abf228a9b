/*
 * Contract for fetching the latest Tou or Pp consent document in a language, either its version
 * only or its content, with the result reported through callbacks.
 */
package com.belremex.qebase.consent;

public interface ConsentLookup {
    void getLatestTouDocumentVersion(String language, QeConsentDocumentVersionCallback callback);
    void getLatestTouDocument(String language, QeConsentDocumentDownloadCallback callback);
    void getLatestPpDocumentVersion(String language, QeConsentDocumentVersionCallback callback);
    void getLatestPpDocument(String language, QeConsentDocumentDownloadCallback callback);
}
