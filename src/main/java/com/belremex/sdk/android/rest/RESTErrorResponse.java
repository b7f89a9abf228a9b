package com.belremex.sdk.android.rest;

import java.util.List;

/**
 * The error body of a failed REST call: a list of errors, each with a code (such as "QE-120")
 * and a detail for the user.
 */
public class RESTErrorResponse {

    private List<Error> errors;

    public RESTErrorResponse() {
    }

    public List<Error> getErrors() {
        return errors;
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }

    /**
     * True only for a non-null, non-empty list whose first entry is non-null; later entries are
     * not checked.
     */
    public boolean firstErrorIsNotNull() {
        return errors != null && !errors.isEmpty() && errors.get(0) != null;
    }

    /**
     * Returns null when firstErrorIsNotNull is false, so callers test that first, as the upload
     * message does.
     */
    public Error getFirstError() {
        return firstErrorIsNotNull() ? errors.get(0) : null;
    }

    public static class Error {

        private String code;
        private String detail;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
