/*
 * Moves answers from worker threads onto the given Handler's thread. Each answer or error is
 * wrapped in a DeliveryRunnable and posted. When it runs, it skips canceled requests, calls the
 * request's deliver method, and then runs the optional follow-up runnable.
 */
package com.ixnovio.platform.android.volley;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Delivers answers and errors through a Handler, normally the one of the main looper.
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Executor poster;

    public ExecutorDelivery(final Handler handler) {
        // The executor only posts the command; it runs later on the handler's looper, not on the
        // caller's thread.
        poster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        poster.execute(new DeliveryRunnable(request, response, runnable));
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // Errors are wrapped in an error Response, so one runnable handles both cases.
        poster.execute(new DeliveryRunnable(request, Response.error(error), null));
    }

    private static class DeliveryRunnable implements Runnable {
        private final Request<?> request;
        private final Response<?> response;
        private final Runnable runnable;

        DeliveryRunnable(Request<?> request, Response<?> response, Runnable runnable) {
            this.request = request;
            this.response = response;
            this.runnable = runnable;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Cancellation is checked at delivery time. A request canceled after its network call
            // ends gets neither a callback nor the follow-up runnable.
            if (request.isCanceled()) {
                return;
            }
            if (response.isSuccess()) {
                ((Request<Object>) request).deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
