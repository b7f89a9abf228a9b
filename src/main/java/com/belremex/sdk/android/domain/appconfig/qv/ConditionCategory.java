/*
 * Holds one condition-photo category: its id, the optional and comment flags, and its photo list.
 * isDisabled derives the category's disabled state from that photo list.
 */
package com.belremex.sdk.android.domain.appconfig.qv;

import java.io.Serializable;
import java.util.List;

public class ConditionCategory implements Serializable
{
    private String id;
    private boolean optional;
    private List<AvailablePhoto> photos;
    private boolean comment;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public void setOptional(boolean optional)
    {
        this.optional = optional;
    }

    public List<AvailablePhoto> getPhotos()
    {
        return photos;
    }

    public void setPhotos(List<AvailablePhoto> photos)
    {
        this.photos = photos;
    }

    public boolean isComment()
    {
        return comment;
    }

    public void setComment(boolean comment)
    {
        this.comment = comment;
    }

    /**
     * Starts at true and ANDs in each photo's isOmit, so the result stays true only when every
     * photo is omitted. A null or empty list also gives true; for example, omit flags true then
     * false give false.
     */
    public boolean isDisabled() {
        boolean disabled = true;

        if (this.photos != null && this.photos.size() > 0) {
            for (AvailablePhoto ap : this.photos) {
                //disable and keep disabled as long as the photo is omitted
                disabled = disabled && ap.isOmit();
            }
        }

        return disabled;
    }
}
