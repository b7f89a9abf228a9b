/*
 * Instances come only from getInstance, which runs the private constructor and then init with an
 * activity and two image view resource ids.
 */
package com.belremex.sdk.android.common.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.IdRes;
import android.widget.ImageView;

public class BitmapToIntArray
{

	private Bitmap bmp;
	private int[] intArray;

	private ImageView originalImage;
	private ImageView imageFromArray;

	public static BitmapToIntArray getInstance(Activity activity,@IdRes int originalImageId, @IdRes int imageFromArrayId) {
		BitmapToIntArray bti = new BitmapToIntArray();
		bti.init(activity,originalImageId,imageFromArrayId);
		return bti;
	}

	/**
	 * Private so that callers must go through getInstance, which always runs init before handing
	 * the instance out.
	 */
	private BitmapToIntArray() {}

	private void init(Activity activity,@IdRes int originalImageId, @IdRes int imageFromArrayId) {
	}
}
