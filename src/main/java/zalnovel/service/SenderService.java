/*
 * Sends queued PendingIten entries. onStartCommand reads the id array and hands the whole batch to
 * one shared background thread. That thread loads each entry, passes it to
 * PendingQueue.processItem, then stops the service for that start id on the main thread. Because
 * the executor is static and single-threaded, batches from several starts run strictly one after
 * another.
 */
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

    // one worker keeps the queue's order: a file before its post
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long[] ids = intent.getLongArrayExtra("itens");
        worker.execute(() -> {
            PendingQueue queue = new PendingQueue(this);
            for (long id : ids) {
                // gone if an earlier start sent it
                PendingIten iten = Model.load(PendingIten.class, id);
                if (iten != null) {
                    queue.processItem(iten);
                }
            }
            // stopSelf(startId) ends the service only if no newer start has arrived, so a
            // finishing earlier batch doesn't stop a later one.
            new Handler(Looper.getMainLooper()).post(() -> stopSelf(startId));
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
