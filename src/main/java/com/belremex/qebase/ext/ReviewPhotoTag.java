package com.belremex.qebase.ext;

/**
 * What a review or summary grid fragment shows, read from the JSON of its layout tag, e.g.
 * {"title": "Videos (optional)", "subtitle": false, "icon": "icon_video", "type": "VIDEO"}.
 */
public class ReviewPhotoTag {
    private String title;
    private boolean subtitle;
    private String icon;
    private Object type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSubtitle() {
        return subtitle;
    }

    public void setSubtitle(boolean subtitle) {
        this.subtitle = subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
