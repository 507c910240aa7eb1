package zalnovel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.activeandroid.Model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.posts.PendingQueue;
import zalnovel.model.PendingIten;

/**
 * Works off the send queue entries whose ids arrive under "itens", then stops.
 */
public class SenderService extends Service {

    // One worker, so entries go in the order they were queued: a file before the post carrying it
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long[] ids = intent != null ? intent.getLongArrayExtra("itens") : null;
        worker.execute(() -> {
            PendingQueue queue = new PendingQueue(this);
            for (long id : ids != null ? ids : new long[0]) {
                // an entry already sent by an earlier start is gone
                PendingIten iten = Model.load(PendingIten.class, id);
                if (iten != null) {
                    queue.processItem(iten);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> stopSelf(startId));
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
