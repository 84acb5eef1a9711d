/*
 * Delays a mock request by about one second on a background thread, then hands the stored client,
 * request and callback to MockHttpClient.handleMockRequest in onPostExecute. AsyncTask runs that
 * step on the main thread. doInBackground only sleeps and returns null, so the String result is
 * always null.
 */
package com.talrinor.wepay.app.net;

import android.os.AsyncTask;

import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.network.protocol.RequestParam;

final class CallbackAsyncTask extends AsyncTask<Object, Void, String> {

        private static String waitOneSecond() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is only printed, so the mock request is still handled, just sooner.
                e.printStackTrace();
            }
            return null;
        }

        CallbackAsyncTask(MockHttpClient mockClient, RequestParam requestParam, Callbackable callback) {
            this.mockClient = mockClient;
            this.requestParam = requestParam;
            this.callback = callback;
        }

        @Override
        protected final String doInBackground(Object... params) {
            return waitOneSecond();
        }

        @Override
        protected final void onPostExecute(String s) {
            MockHttpClient.handleMockRequest(mockClient, requestParam, callback);
        }

        final MockHttpClient mockClient;

        private final RequestParam requestParam;

        private final Callbackable callback;
    }
