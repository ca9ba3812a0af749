/*
 * An ImageView built from a context alone, adding no behaviour of its own.
 */
package com.obbevel.common.ad;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image of a house ad banner.
 */
public class ObbevelAdImage extends ImageView {

    public ObbevelAdImage(Context context) {
        super(context);
    }
}
