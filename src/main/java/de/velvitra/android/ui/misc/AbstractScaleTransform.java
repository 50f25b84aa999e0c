package de.velvitra.android.ui.misc;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import de.velvitra.android.util.Size;

public abstract class AbstractScaleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        // Scales to whatever size the subclass picks from the source dimensions.
        Size dst = getNewSize(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createScaledBitmap(source, dst.width, dst.height, true);
        // Picasso requires the source to be recycled when a different bitmap is returned. At the
        // same size the source itself comes back and stays.
        if (result != source)
            source.recycle();
        return result;
    }

    public abstract Size getNewSize(int width, int height);
}
