// Stand-in for Google Play services PendingResult: a result computed on a worker thread, awaited or called back on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The work starts with the first await() or setResultCallback(). */
public abstract class PendingResult<R extends Result> {
    private static final int INTERNAL_ERROR = 8;
    private static final int INTERRUPTED = 14;
    private static final int TIMEOUT = 15;

    private final CountDownLatch done = new CountDownLatch(1);
    private boolean started;
    private R result;
    private ResultCallback<? super R> callback;

    /** Does the work; runs on a worker thread. */
    protected abstract R compute();

    /** A result carrying the given failure, e.g. for a timeout. */
    protected abstract R createFailedResult(Status status);

    public R await() {
        return await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    /**
     * This blocks even when called on the main thread, where Play services throws an
     * IllegalStateException instead.
     */
    public R await(long time, TimeUnit unit) {
        start();
        try {
            if (!done.await(time, unit)) {
                return createFailedResult(new Status(TIMEOUT, "timed out after " + time + " " + unit));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return createFailedResult(new Status(INTERRUPTED, "interrupted"));
        }
        return finished();
    }

    public void setResultCallback(ResultCallback<? super R> resultCallback) {
        synchronized (this) {
            callback = resultCallback;
            if (done.getCount() > 0) {
                start();
                return; // delivered by the worker when it finishes
            }
        }
        deliver(resultCallback);
    }

    private synchronized R finished() {
        return result;
    }

    /**
     * Each result gets its own daemon thread, started lazily, unlike Play services, where the
     * request begins as soon as the API method is called.
     */
    private synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                R computed;
                try {
                    computed = compute();
                } catch (RuntimeException e) {
                    computed = createFailedResult(new Status(INTERNAL_ERROR, e.toString()));
                }
                ResultCallback<? super R> waiting;
                synchronized (PendingResult.this) {
                    result = computed;
                    done.countDown();
                    waiting = callback;
                }
                if (waiting != null) {
                    deliver(waiting);
                }
            }
        }, "PendingResult");
        worker.setDaemon(true);
        worker.start();
    }

    private void deliver(final ResultCallback<? super R> resultCallback) {
        final R delivered = finished();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(delivered);
            }
        });
    }
}
