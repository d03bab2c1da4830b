package lib.glide.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bratetix.onetwo.config.StoragePaths;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

/**
 * Glide 3 entry for subclasses: picks the RequestManager for whatever hosts the image (activity,
 * fragment or plain context), keeping the disk cache in StoragePaths.glideDir.
 */
public class GlideLoader {

    private static final int DISK_CACHE_SIZE = 250 * 1024 * 1024;

    protected static RequestManager with(Object host) {
        if (host instanceof Fragment) {
            setup(((Fragment) host).getContext());
            return Glide.with((Fragment) host);
        }
        if (host instanceof android.app.Fragment) {
            setup(((android.app.Fragment) host).getActivity());
            return Glide.with((android.app.Fragment) host);
        }
        setup((Context) host);
        if (host instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) host);
        }
        if (host instanceof Activity) {
            return Glide.with((Activity) host);
        }
        return Glide.with((Context) host);
    }

    private static synchronized void setup(Context context) {
        if (context != null && !Glide.isSetup()) {
            Glide.setup(new GlideBuilder(context.getApplicationContext())
                    .setDiskCache(new DiskLruCacheFactory(StoragePaths.glideDir, DISK_CACHE_SIZE)));
        }
    }

    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Blocks on disk work: call it off the main thread.
     */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
