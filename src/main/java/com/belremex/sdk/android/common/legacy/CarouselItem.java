/*
 * Serializable description of one carousel entry: its image metadata, flags held as strings, a
 * thumbnail id, an upload order and overlay parameters. Ordering uses id alone, so sorting a list
 * of items arranges them by id and ignores uploadOrder and every other field.
 */
package com.belremex.sdk.android.common.legacy;

import android.support.annotation.NonNull;

import com.belremex.sdk.android.domain.IMAGE_TYPE;

import java.io.Serializable;

public class CarouselItem implements Serializable, Comparable<CarouselItem> {

	private int id;
	private String metaName;
	private String metaAngle;
	private String retakeEnabledFlag;
	private String skippableFlag;
	private IMAGE_TYPE metaType;
	private String imageName;
    private int thumbNailId;
    private boolean autoShowHelpOverlay;
    /**
     * Not consulted by compareTo, so sorting a collection of items does not arrange them by this
     * value.
     */
    private int uploadOrder;
	/**
	 * Serializing an item fails with NotSerializableException if this field is non-null and its
	 * class does not implement Serializable.
	 */
	private OverlayParameters overlayParameters;


    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMetaName() {
		return metaName;
	}

	public void setMetaName(String metaName) {
		this.metaName = metaName;
	}

	public String getMetaAngle() {
		return metaAngle;
	}

	public void setMetaAngle(String metaAngle) {
		this.metaAngle = metaAngle;
	}

	public IMAGE_TYPE getMetaType() {
		return metaType;
	}

	public void setMetaType(IMAGE_TYPE metaType) {
		this.metaType = metaType;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

    public int getThumbNailId() {
        return thumbNailId;
    }

    public void setThumbNailId(int thumbNailId) {
        this.thumbNailId = thumbNailId;
    }

    public boolean isAutoShowHelpOverlay() {
        return autoShowHelpOverlay;
    }

    public void setAutoShowHelpOverlay(boolean autoShowHelpOverlay) {
        this.autoShowHelpOverlay = autoShowHelpOverlay;
    }

    public int getUploadOrder() {
        return uploadOrder;
    }

    public void setUploadOrder(int uploadOrder) {
        this.uploadOrder = uploadOrder;
    }

	public OverlayParameters getOverlayParameters() {
		return overlayParameters;
	}

	public void setOverlayParameters(OverlayParameters overlayParameters) {
		this.overlayParameters = overlayParameters;
	}

    public String getRetakeEnabledFlag() {
        return retakeEnabledFlag;
    }

    public void setRetakeEnabledFlag(String retakeEnabledFlag) {
        this.retakeEnabledFlag = retakeEnabledFlag;
    }

    public String getSkippableFlag() {
        return skippableFlag;
    }

    public void setSkippableFlag(String skippableFlag) {
        this.skippableFlag = skippableFlag;
    }

	/**
	 * Items with equal ids compare as 0 even when all their other fields differ; for example, ids
	 * 3 and 7 give -1, and 7 against 3 gives 1.
	 */
	@Override
	public int compareTo(@NonNull CarouselItem another) {
		// Guards against null despite the NonNull annotation and places null before any item by
		// returning 1.
		if (another == null) {
			return 1;
		}
		// Comparing with < and > rather than subtracting keeps the sign correct at the int
		// extremes, where this.id - another.id would overflow.
		if (this.id < another.id) {
			return -1;
		}
		if (this.id > another.id) {
			return 1;
		}

		return 0;
	}
}
