// Stand-in for the USB (UVC) camera library: the preview of a USB camera, empty while none is attached.
package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class UvcPreview extends View {
    public UvcPreview(Context context) {
        super(context);
    }

    public UvcPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UvcPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
