// Stands in for jp.wasabeef:glide-transformations 2.x (the Glide 3 line, not served):
// CropSquareTransformation, which cuts the centred square out of a bitmap.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CropSquareTransformation extends BitmapTransformation {

    public CropSquareTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
    }

    @Override
    public String getId() {
        return "CropSquareTransformation()";
    }
}
