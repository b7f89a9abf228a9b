package com.belremex.qebase.ext;

/**
 * What a review or summary grid fragment shows, read from the JSON of its layout tag, e.g.
 * {"title": "Videos (optional)", "type": "VIDEO"}.
 */
public class ReviewPhotoTag {
    private String title;
    /**
     * Kept as Object: Jackson reads a JSON string into a String, which callers compare with
     * IMAGE_TYPE names.
     */
    private Object type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
