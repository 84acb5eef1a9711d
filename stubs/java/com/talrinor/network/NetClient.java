// Stand-in for the talrinor "network" library's client (com.talrinor.network.NetClient). A request
// parameter is posted as JSON to <talrinor.network.url>/<parameter class name>; the reply envelope
// {"resultCode","resultMsg","resultData"} becomes a Result whose payload is parsed into the type
// argument the callback declares. Callbacks of the asynchronous calls run on the main thread.
package com.talrinor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrinor.maframe.Result;
import com.talrinor.maframe.TypedResult;
import com.talrinor.maframe.cache.ImageMemoryCache;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.network.protocol.Request;
import com.talrinor.network.protocol.RequestParam;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class NetClient {
    protected static ImageMemoryCache imageCache;
    protected static final AsyncHttpClient asyncClient = new AsyncHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Context mContext;

    public NetClient() {
    }

    public NetClient(Context context) {
        mContext = context;
    }

    public <D, M> TypedResult<D, M> payExecute(RequestParam requestParam) {
        TypedProtocolTask<D, M> task = new TypedProtocolTask<D, M>(mContext, requestParam, null);
        return task.parse(task.send(task.buildRequest()), Object.class);
    }

    public <D, M> void payExecute(RequestParam requestParam, Callbackable<Result<D>> responseCallback) {
        new TypedProtocolTask<D, M>(mContext, requestParam, responseCallback).execute();
    }

    public void rawPayExecute(final RequestParam requestParam, final Callbackable<String> responseCallback) {
        final TypedProtocolTask<Object, Object> task = new TypedProtocolTask<Object, Object>(mContext, requestParam, null);
        new Thread() {
            @Override
            public void run() {
                responseCallback.callback(task.send(task.buildRequest()));
            }
        }.start();
    }

    /** Builds the wire request of one parameter. */
    public static class Protocol {
        private final String baseUrl = System.getProperty("talrinor.network.url");

        public Request buildRequest(RequestParam requestParam, Object body) {
            String url = baseUrl == null ? null : baseUrl + "/" + requestParam.getClass().getSimpleName();
            return new Request(url, new Gson().toJson(body));
        }
    }

    public static class TypedProtocolTask<D, M> {
        protected final Protocol payProtocol = new Protocol();
        protected RequestParam requestParam;
        protected Callbackable<Result<D>> responseCallback;
        private String failure;

        public TypedProtocolTask(Context context, RequestParam requestParam, Callbackable<Result<D>> responseCallback) {
            this.requestParam = requestParam;
            this.responseCallback = responseCallback;
        }

        protected Request buildRequest() {
            return payProtocol.buildRequest(requestParam, requestParam);
        }

        protected ProtocolResponseHandler<D, M> getResponseHandler() {
            return new ProtocolResponseHandler<D, M>(requestParam, responseCallback);
        }

        /** Posts on a worker thread; the handler gets the result on the main thread. */
        public void execute() {
            new Thread() {
                @Override
                public void run() {
                    final TypedResult<D, M> result = parse(send(buildRequest()), dataType(responseCallback));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getResponseHandler().deliver(result);
                        }
                    });
                }
            }.start();
        }

        String send(Request request) {
            try {
                return asyncClient.post(request);
            } catch (Exception e) {
                failure = String.valueOf(e.getMessage());
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        TypedResult<D, M> parse(String reply, Type dataType) {
            TypedResult<D, M> result = new TypedResult<D, M>();
            try {
                JsonObject envelope = JsonParser.parseString(reply).getAsJsonObject();
                result.code = envelope.get("resultCode").getAsInt();
                JsonElement message = envelope.get("resultMsg");
                result.message = message == null || message.isJsonNull() ? null : message.getAsString();
                JsonElement data = envelope.get("resultData");
                if (data != null && !data.isJsonNull())
                    result.obj = (D) new Gson().fromJson(data, dataType);
            } catch (Exception e) {
                result.code = -1;
                result.message = reply == null ? failure : String.valueOf(e.getMessage());
            }
            return result;
        }

        /**
         * The data type a callback declares: T of "extends ResultHandler<T>", or X of
         * "implements Callbackable<Result<X>>"; a plain JSON tree when it is not known.
         */
        private static Type dataType(Object callback) {
            for (Class<?> c = callback == null ? null : callback.getClass(); c != null; c = c.getSuperclass()) {
                ArrayList<Type> supertypes = new ArrayList<Type>(Arrays.asList(c.getGenericInterfaces()));
                supertypes.add(c.getGenericSuperclass());
                for (Type type : supertypes) {
                    if (!(type instanceof ParameterizedType))
                        continue;
                    Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (argument instanceof ParameterizedType && ((ParameterizedType) argument).getRawType() == Result.class)
                        argument = ((ParameterizedType) argument).getActualTypeArguments()[0];
                    if (argument instanceof Class || argument instanceof ParameterizedType)
                        return argument;
                }
            }
            return JsonElement.class;
        }
    }

    public static class ProtocolResponseHandler<D, M> {
        private final Callbackable<Result<D>> callback;

        @SuppressWarnings("unchecked")
        public ProtocolResponseHandler(RequestParam requestParam, Callbackable callback) {
            this.callback = callback;
        }

        /** A success the handler fully dealt with returns true; false lets the result go to the callback. */
        protected boolean onSuccess(TypedResult result) {
            return false;
        }

        final void deliver(TypedResult<D, M> result) {
            if (result.code == 0 && onSuccess(result))
                return;
            if (callback != null)
                callback.callback(result);
        }
    }
}
