/*
 * Runs once per process before any screen opens. It first opens the ActiveAndroid database that
 * every stored model uses, then sets up the shared image loader so images are cached in memory and
 * on disk.
 */
package zalnovel.core;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the local store and the image loader before the first screen opens.
 */
public class ZalnovelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any model query or save, because every stored model goes through this
        // database.
        ActiveAndroid.initialize(this);

        // cached in memory and on disk
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The loader is a process-wide singleton, and later display calls take these options as
        // their defaults.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
    }
}
