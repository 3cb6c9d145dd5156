/*
 * Sends authenticated HTTP requests with OkHttp and reports results through two abstract callbacks
 * that a subclass implements. Creating an instance starts the request at once: the Map constructor
 * sends a multipart POST or a GET with query parameters, and the JSONObject constructor sends a
 * JSON POST. Each request reads the bearer token from SharePreference, can show a blocking
 * progress dialog kept in mDialog, and then enqueues the call. The callbacks dismiss the dialog
 * and drop the result if the context is a finishing Activity. Success and selected error codes go
 * to onResponseApi, and any other status is shown in an error dialog.
 */
package com.torradex.views.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.utils.SharePreference;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class OkHttpService {
    /**
     * Cast from the caller's application context, so the application must be a UILApplication; its
     * user agent is sent on every request.
     */
    private UILApplication mApp;
    /**
     * Set only by showLoadingDialog and stays null when isShowLoading is false, which is why every
     * dismiss is guarded.
     */
    private ProgressDialog mDialog;
    private MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The request starts from inside this constructor, so the subclass must be ready for callbacks
     * before its own constructor body runs.
     */
    public OkHttpService(Method method, Context context, String url, Map<String, ?> params, boolean isShowLoading) {
        mApp = (UILApplication) context.getApplicationContext();
        if (method == Method.POST) {
            postOkHttpApi(context, url, params, isShowLoading);
        } else if (method == Method.GET) {
            getOkHttpApi(context, url, params, isShowLoading);
        }
    }

    /**
     * Only POST is handled here; passing Method.GET builds the object without sending anything.
     */
    public OkHttpService(Method method, Context context, String url, JSONObject body, boolean isShowLoading) {
        mApp = (UILApplication) context.getApplicationContext();
        if (method == Method.POST) {
            postOkHttpApi(context, url, body, isShowLoading);
        }
    }

    /**
     * Non-File values are cast to String, so any other value type throws ClassCastException inside
     * the try and is reported through onFailureApi with a null call.
     */
    private void postOkHttpApi(Context context, String url, Map<String, ?> params, boolean isShowLoading) {
        try {
            if (isShowLoading) {
                showLoadingDialog(context);
            }
            SharePreference sharePreference = new SharePreference(context);
            String token = sharePreference.getToken();

            // A new client is built per request, with 10 second timeouts and no automatic retry,
            // so a dropped connection goes straight to onFailure; the Chuck interceptor records
            // the traffic.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(new ChuckInterceptor(context))
                    .build();
            MultipartBody.Builder multipartParams = new MultipartBody.Builder();

            if (params != null) {
                for (Map.Entry<String, ?> item : params.entrySet()) {
                    // File values become upload parts named after the file and are always typed
                    // image/jpeg; for example, key "avatar" with a.png is sent with filename a.png
                    // and type image/jpeg.
                    if (item.getValue() instanceof File) {
                        multipartParams.addFormDataPart(item.getKey(), ((File) item.getValue()).getName(),
                                RequestBody.create(MediaType.parse("image/jpeg"), (File) item.getValue()));
                    } else {
                        multipartParams.addFormDataPart(item.getKey(), (String) item.getValue());
                    }
                }
            }
            // The FORM type gives a multipart/form-data body. With null or empty params, OkHttp
            // refuses to build a multipart body with no parts, and that exception reaches
            // onFailureApi through the catch.
            RequestBody body = multipartParams.setType(MultipartBody.FORM).build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Device-Type", "android")
                    .addHeader("User-Agent", mApp.getUserAgent())
                    .addHeader("version", "1.2.8")
                    .build();
            // enqueue returns at once; the callbacks below run later on an OkHttp worker thread,
            // not the main thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    onFailureApi(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    //ignore last request if activity finish
                    if (context == null) return;
                    if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                        response.close();
                        return;
                    }

                    // Builds the error-dialog text: the URL and a newline, then each key and value
                    // joined by a colon, with no separator between entries. For example, a=1 and
                    // b=2 give url, newline, "a:1b:2"; files show their absolute path.
                    String updateCmd = url + "\n";
                    if (params != null) {
                        for (Map.Entry<String, ?> item : params.entrySet()) {
                            updateCmd = updateCmd + item.getKey();
                            if (item.getValue() instanceof File) {
                                updateCmd = updateCmd + ":" + ((File) item.getValue()).getAbsolutePath();
                            } else {
                                updateCmd = updateCmd + ":" + item.getValue();
                            }
                        }
                    }

                    // Error system
                    if (response.isSuccessful() || response.code() == 400 || response.code() == 401
                            || response.code() == 403 || response.code() == 500) {
                        // A response body can be read only once, which is why each branch calls
                        // string() on its own.
                        String result = response.body().string();
                        Logger.json(result);
                        onResponseApi(call, result);
                    } else {
                        // Show error test
                        showErrorTest(context, updateCmd + "\n" + response.body().string());
                    }
                }
            });
            // log the request
            Logger.i(request.toString());
        } catch (Exception e) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // Reached during construction, with a null call, when building or enqueuing the
            // request throws.
            onFailureApi(null, e);
        }
    }

    /**
     * Same flow as the multipart POST, except the body is the JSON text of JsonBody sent as
     * application/json.
     */
    private void postOkHttpApi(Context context, String url, JSONObject JsonBody, boolean isShowLoading) {
        try {
            if (isShowLoading) {
                showLoadingDialog(context);
            }
            SharePreference sharePreference = new SharePreference(context);
            String token = sharePreference.getToken();

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(new ChuckInterceptor(context))
                    .build();
            // A null JsonBody throws here and is reported through onFailureApi.
            RequestBody body = RequestBody.create(JSON, JsonBody.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Device-Type", "android")
                    .addHeader("User-Agent", mApp.getUserAgent())
                    .addHeader("version", "1.2.8")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    onFailureApi(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    //ignore last request if activity finish
                    if (context == null) return;
                    if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                        response.close();
                        return;
                    }
                    // For JSON requests the error-dialog text is the URL followed by the whole
                    // JSON body.
                    String updateCmd = url + "\n" + JsonBody.toString();
                    if (response.isSuccessful() || response.code() == 400 || response.code() == 401
                            || response.code() == 403 || response.code() == 500) {
                        String result = response.body().string();
                        Logger.json(result);
                        onResponseApi(call, result);
                    } else {
                        // Show error test
                        showErrorTest(context, updateCmd + "\n" + response.body().string());
                    }
                }
            });
            // log the request
            Logger.i(request.toString());
        } catch (Exception e) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            onFailureApi(null, e);
        }
    }

    /**
     * Parameters travel as URL query pairs; values are cast to String, so a File or a number
     * throws and goes to onFailureApi.
     */
    private void getOkHttpApi(Context context, String url, Map<String, ?> params, boolean isShowLoading) {
        try {
            if (isShowLoading) {
                showLoadingDialog(context);
            }
            SharePreference sharePreference = new SharePreference(context);
            String token = sharePreference.getToken();

            OkHttpClient okHttpClient =
                    new OkHttpClient.Builder()
                            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                            .readTimeout(10000L, TimeUnit.MILLISECONDS)
                            .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(false)
                            .addInterceptor(new ChuckInterceptor(context))
                            .build();

            // HttpUrl.parse returns null for a URL it cannot parse, and the resulting
            // NullPointerException is caught below.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> item : params.entrySet()) {
                    urlBuilder.addQueryParameter(item.getKey(), (String) item.getValue());
                }
            }
            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .get()
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Device-Type", "android")
                    .addHeader("User-Agent", mApp.getUserAgent())
                    .addHeader("version", "1.2.8")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    onFailureApi(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    //ignore last request if activity finish
                    if (context == null) return;
                    if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                        response.close();
                        return;
                    }
                    String updateCmd = url + "\n";
                    if (params != null) {
                        for (Map.Entry<String, ?> item : params.entrySet()) {
                            updateCmd = updateCmd + item.getKey();
                            if (item.getValue() instanceof File) {
                                updateCmd = updateCmd + ":" + ((File) item.getValue()).getAbsolutePath();
                            } else {
                                updateCmd = updateCmd + ":" + (String) item.getValue();
                            }
                        }
                    }
                    // Error system
                    if (response.isSuccessful() || response.code() == 400 || response.code() == 401
                            || response.code() == 403 || response.code() == 500) {
                        String result = response.body().string();
                        Logger.json(result);
                        onResponseApi(call, result);
                    } else {
                        // Show error test
                        showErrorTest(context, updateCmd + "\n" + response.body().string());
                    }
                }
            });
            Logger.i(request.toString());
        } catch (Exception e) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            onFailureApi(null, e);
        }
    }

    /**
     * Cancel and outside-touch dismissal are off, so the dialog stays until a callback dismisses
     * it; the context must be able to show a window, such as an Activity.
     */
    private void showLoadingDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getResources().getString(R.string.dialog_progress_content));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * onResponse runs on a worker thread, so the dialog is posted to the main looper; the zero
     * delay only queues it. Pressing the exit button calls onFailureApi with both arguments null.
     */
    private void showErrorTest(Context context, String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.dialog_error_server));
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setNeutralButton(context.getResources().getString(R.string.cm_btn_exit), (dialog, which) -> {
                onFailureApi(null, null);
            });
            builder.show();
        }, 0);
    }

    /**
     * Called with a null call when the request could not be sent, and with both arguments null
     * after the user closes the error dialog.
     */
    public abstract void onFailureApi(Call call, Exception e);

    /**
     * Receives the raw body for successful responses and for 400, 401, 403 and 500; it runs on the
     * OkHttp worker thread.
     */
    public abstract void onResponseApi(Call call, String response) throws IOException;

    public enum Method {POST, GET}
}
