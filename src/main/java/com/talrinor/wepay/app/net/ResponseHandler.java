/*
 * Response handler for SdkNetClient.ProtocolTask. It passes the request and callback to
 * NetClient's base handler and keeps the task that created it in owner. onSuccess returns false
 * for every result.
 */
package com.talrinor.wepay.app.net;

import com.talrinor.maframe.TypedResult;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.network.NetClient;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.app.protocol.ResultPayload;

final class ResponseHandler extends NetClient.ProtocolResponseHandler {
        ResponseHandler(SdkNetClient.ProtocolTask task, RequestParam requestParam, Callbackable responseCallback) {
            super(requestParam, responseCallback);
            owner = task;
        }

        @Override
        protected final boolean onSuccess(TypedResult result) {
            if (null != result.obj) {
                if (result.obj instanceof ResultPayload) {
                    Object data = result.obj;
                }
            }
            return false;
        }

        /**
         * Set once from the constructor's task argument.
         */
        final SdkNetClient.ProtocolTask owner;
    }
