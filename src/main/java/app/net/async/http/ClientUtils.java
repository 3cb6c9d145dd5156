/*
 * Builds and sends client-to-server requests for authentication, calls, video rooms, push tokens
 * and chat, and assembles the decoding chain for asynchronous HTTP response bodies. The send
 * methods share one pattern. Each creates a ServerRequest of a given RequestType and fills its
 * fields. It then passes the request to stringeeClient.n().send only when n() is non-null, and
 * otherwise drops it without error. Some methods take a fresh requestId from
 * SharedState.multiRequestCounter under SharedState.lock, while the chat and push methods take the
 * id from the caller. decodeResponseBody stacks body filters so that framing is removed before
 * decompression, and the remaining helpers write thumbnails, measure image ratios, close streams
 * and post call statistics through Volley.
 */
package app.net.async.http;

import app.client.common.SharedState;
import app.client.common.TraceLogErrorListener;
import app.client.common.TraceLogListener;
import app.client.common.TraceLogRequest;
import app.client.transport.socket.request.RequestType;
import app.client.transport.socket.request.ServerRequest;
import app.net.async.BodyObserver;
import app.net.async.BodySource;
import app.net.async.ContentSource;
import app.net.async.ResponseBody;
import app.net.async.http.filter.ChunkedBody;
import app.net.async.http.filter.DecompressingBody;
import app.net.async.http.filter.FixedLengthBody;
import app.net.async.http.filter.GzipBody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.toolbox.NoCache;
import com.stringee.StringeeClient;
import com.stringee.messaging.Message;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.Inflater;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientUtils {

    /**
     * The password field is added only when it is non-null and non-empty, so null and "" produce
     * the same join request.
     */
    public static void sendJoinVideoRoom(StringeeClient stringeeClient, int roomId, String roomPassword) {
        ServerRequest request = new ServerRequest(RequestType.VIDEO_CONFERENCE_JOIN_ROOM);
        // The increment and the read happen inside one synchronized block, so two threads using
        // SharedState.lock never stamp the same requestId. Moving the put outside the block would
        // let both threads read the same counter value.
        synchronized (SharedState.lock) {
            SharedState.multiRequestCounter++;
            request.put("requestId", SharedState.multiRequestCounter);
        }

        request.put("roomId", roomId);

        if (roomPassword != null && roomPassword.length() > 0)
            request.put("roomPassword", roomPassword);

        // When n() returns null the request is discarded, with no error and no retry.
        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * The request carries the token from u(), a fresh requestId, the screen size, OS release,
     * device model, the deviceId from k() and a newly generated sessionId.
     */
    public static void sendAuthenticate(StringeeClient stringeeClient) {
        ServerRequest request = new ServerRequest(RequestType.AUTHEN);
        request.put("accesstoken", stringeeClient.u());
        synchronized (SharedState.lock) {
            SharedState.multiRequestCounter++;
            request.put("requestId", SharedState.multiRequestCounter);
        }
        request.put("sdkVersion", "1.1.8");
        // Screen size (width x height)
        // Lay thong tin screen
        final WindowManager windowManager = (WindowManager) stringeeClient.i().getSystemService(Context.WINDOW_SERVICE);

        final Display defaultDisplay = windowManager.getDefaultDisplay();

        Point defaultDisplaySize = new Point();
        Point realDisplaySize = new Point();

        // Display.getSize exists from API 13 onward; older releases fall back to getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            defaultDisplay.getSize(realDisplaySize);
        } else {
            realDisplaySize.x = defaultDisplay.getWidth();
            realDisplaySize.y = defaultDisplay.getHeight();
        }

        // defaultDisplaySize is only a copy of realDisplaySize, so the sent value is exactly what
        // was measured above, e.g. width 1080 and height 1920 become "1080x1920".
        defaultDisplaySize.x = realDisplaySize.x;
        defaultDisplaySize.y = realDisplaySize.y;

        request.put("screenSize", defaultDisplaySize.x + "x" + defaultDisplaySize.y);
        request.put("platformVersion", Build.VERSION.RELEASE);

        request.put("deviceName", Build.MODEL);
        request.put("platform", 2);
        request.put("deviceId", stringeeClient.k());
        // The session id joins k() and the current epoch milliseconds with a dash, e.g. "abc" at
        // 1000 ms gives "abc-1000". It is passed to a(...) before sending, and every
        // authentication produces a new id.
        String sessionId = stringeeClient.k() + "-" + System.currentTimeMillis();
        stringeeClient.a(sessionId);
        request.put("sessionId", sessionId);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * Wraps the raw body source in filters chosen from the response headers and returns the
     * outermost one. Framing is decided first: a positive Content-Length gives FixedLengthBody,
     * and a chunked Transfer-Encoding gives ChunkedBody. A gzip or deflate layer is then placed on
     * top, so decompression always receives de-framed bytes. Example: Content-Length 512 with gzip
     * gives raw → FixedLengthBody(512) → GzipBody, and the GzipBody is returned.
     */
    public static BodySource decodeResponseBody(BodySource response, HttpVersion version,
                                                ResponseHeaders responseHeaders, boolean stream) {
        BodySource finalResponseBody = response;
        // Xác định chiều dài dữ liệu.
        // Nếu xác định được chiều dài dữ liệu thì tạo response body là một object FixedLengthBody.
        long dataLength = -1;

        // Header names are looked up in lower case, so the headers map must hold lower-cased keys.
        // A missing header (null) or a non-numeric value throws; the exception is swallowed and
        // dataLength stays -1, the marker for unknown length.
        try {
            dataLength = Long.parseLong(responseHeaders.headers.get("Content-Length"
                    .toLowerCase(Locale.US)));
        } catch (Exception e) {
        }

        // Dữ liệu xác định được chiều dài.
        if (-1 != dataLength) {
            // Chiều dài dữ liệu bị sai.
            if (dataLength < 0) {
                // create fail responseBody
                ResponseBody responseBody = FailedResponseBody.create(
                        finalResponseBody.getContentSource(), new BodyException(
                                "not using chunked encoding, and no content-length found."));
                // Every filter is spliced in the same four steps. First, unhook the data callback
                // of any source the new body already held. Then point the body at the current
                // outermost source, register the body as that source's data callback, and register
                // a BodyObserver as its end callback. Skipping the unhook would leave an earlier
                // source still pushing data into the body.
                BodySource previousSource = responseBody.source;
                if (previousSource != null) {
                    previousSource.setDataCallback(null);
                }
                responseBody.source = finalResponseBody;
                responseBody.source.setDataCallback(responseBody);
                responseBody.source.setEndCallback(new BodyObserver(responseBody));
                return responseBody;
            }
            // Chiều dài dữ liệu là 0.
            else if (dataLength == 0L) {
                // create fail responseBody
                ResponseBody responseBody = FailedResponseBody.create(finalResponseBody.getContentSource(), null);
                BodySource previousSource = responseBody.source;
                if (previousSource != null) {
                    previousSource.setDataCallback(null);
                }
                responseBody.source = finalResponseBody;
                responseBody.source.setDataCallback(responseBody);
                responseBody.source.setEndCallback(new BodyObserver(responseBody));
                return responseBody;
            }
            // Chiều dài dữ liệu xác định được và lớn hơn 0.
            else {
                // create fixed length responseBody
                FixedLengthBody responseBody = new FixedLengthBody(dataLength);
                BodySource previousSource = responseBody.source;
                if (previousSource != null) {
                    previousSource.setDataCallback(null);
                }
                responseBody.source = finalResponseBody;
                responseBody.source.setDataCallback(responseBody);
                responseBody.source.setEndCallback(new BodyObserver(responseBody));
                // Cần nhận dữ liệu cho response body.
                finalResponseBody = responseBody;
            }
        }
        // Nếu không thể xác định được chiều dài dữ liệu
        // Xác định dữ liệu có được truyền theo kiểu chunk không
        // Nếu có thì tạo responseBody chunked
        else if ("chunked".equalsIgnoreCase(responseHeaders.headers.get(
                "Transfer-Encoding".toLowerCase(Locale.US)))) {
            // create new chunked responseBody
            ResponseBody responseBody = new ChunkedBody();
            BodySource previousSource = responseBody.source;
            if (previousSource != null) {
                previousSource.setDataCallback(null);
            }
            responseBody.source = finalResponseBody;
            responseBody.source.setDataCallback(responseBody);
            responseBody.source.setEndCallback(new BodyObserver(responseBody));
            // Cần nhận dữ liệu cho response body.
            finalResponseBody = responseBody;
        }
        // Xác định loại kết nối
        else {
            // Nếu là stream hoặc dùng HTTP 1.1 và kết nối không bị đóng
            // thì xác định là không có dữ liệu body
            if ((stream || version == HttpVersion.HTTP_1_1)
                    && !"close".equalsIgnoreCase(responseHeaders.headers.get("Connection".toLowerCase(Locale.US)))) {
                // create error data responseBody
                ResponseBody responseBody = FailedResponseBody.create(finalResponseBody.getContentSource(), null);
                BodySource previousSource = responseBody.source;
                if (previousSource != null) {
                    previousSource.setDataCallback(null);
                }
                responseBody.source = finalResponseBody;
                responseBody.source.setDataCallback(responseBody);
                responseBody.source.setEndCallback(new BodyObserver(responseBody));
                return responseBody;
            }
        }

        // Đối với gzip, deflate
        if ("gzip"
                .equals(responseHeaders.headers.get("Content-Encoding"
                        .toLowerCase(Locale.US)))) {
            // create gzip responseBody
            ResponseBody responseBody = new GzipBody();
            BodySource previousSource = responseBody.source;
            if (previousSource != null) {
                previousSource.setDataCallback(null);
            }
            responseBody.source = finalResponseBody;
            responseBody.source.setDataCallback(responseBody);
            responseBody.source.setEndCallback(new BodyObserver(responseBody));
            // Cần nhận dữ liệu cho response body.
            finalResponseBody = responseBody;
        } else if ("deflate"
                .equals(responseHeaders.headers.get("Content-Encoding"
                        .toLowerCase(Locale.US)))) {
            // create deflate responseBody
            ResponseBody responseBody = new DecompressingBody(new Inflater());
            BodySource previousSource = responseBody.source;
            if (previousSource != null) {
                previousSource.setDataCallback(null);
            }
            responseBody.source = finalResponseBody;
            responseBody.source.setDataCallback(responseBody);
            responseBody.source.setEndCallback(new BodyObserver(responseBody));
            // Cần nhận dữ liệu cho response body.
            finalResponseBody = responseBody;
        }

        // When no framing or encoding filter applied, this is the original source object itself.
        return finalResponseBody;
    }

    /**
     * Writes a thumbnail for a video (contenttype 3) or image (contenttype 2) into a ".Thumbnail"
     * folder beside the source file and returns that file's absolute path. A null or blank path
     * returns "". For any other contenttype, or when writing fails, the path is still returned
     * although no file may exist.
     */
    public static String saveThumbnail(String path, int contenttype) {
        if (null == path || path.trim().length() == 0)
            return "";

        Date d = new Date();
        // The name has one-second resolution, so two calls in the same second for files in the
        // same folder target the same file, and the later call overwrites it.
        String thumbnailpic = "thumbnail_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(d) + ".jpeg";

        // The scan runs backward to the last '/', so folderpath is the parent directory without a
        // trailing slash. With no '/' at all, pos stays 0, folderpath is empty and the folder
        // becomes "/.Thumbnail".
        int pos = 0;
        for (int i = path.length() - 1; i >= 0; i--)
        {
            if (path.charAt(i) == '/')
            {
                pos = i;
                break;
            }
        }

        String folderpath = path.substring(0, pos);
        String folderthumpath = folderpath + "/.Thumbnail";
        File thumbnailfolder = new File(folderthumpath);
        // mkdir creates only the final directory. If it fails, opening the stream below throws
        // FileNotFoundException, which is printed and swallowed.
        if (!thumbnailfolder.exists())
            thumbnailfolder.mkdir();
        File file = new File(folderthumpath, thumbnailpic);
        if (contenttype == 3)
        {
            // MINI_KIND requests a reduced-size frame taken from the video.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 100 has no effect.
                if (thumb != null)
                    thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            finally {
                // Closing in finally releases the file descriptor even when compress throws; an
                // error on close is only printed.
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (contenttype == 2)
        {
            // The long side is fixed at 96 pixels and the other side is scaled by the ratio. A
            // 1500x1000 image (ratio 1.5) gives 96x64, and ratio 0.75 gives 72x96. Ratio exactly 1
            // takes the else branch and stays 96x96.
            float ratio = getImageAspectRatio(path);
            int width = 96;
            int height = 96;
            if (ratio > 1)
            {
                height = (int)(height / ratio);
            }
            else
            {
                width = (int)(ratio * width);
            }
            // The full-size image is decoded into memory first; extractThumbnail then scales and
            // center-crops it to width by height.
            Bitmap image = BitmapFactory.decodeFile(path);
            Bitmap thumb = ThumbnailUtils.extractThumbnail(image, width, height);
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(file);
                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Closes each non-null argument in order. An IOException from one is ignored so the rest still
     * close, and a null array returns at once. Runtime exceptions are not caught and stop the
     * loop.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Uses the shared counter for its requestId, like sendJoinVideoRoom.
     */
    public static void sendCallStop(StringeeClient stringeeClient, String callId) {
        ServerRequest request = new ServerRequest(RequestType.CALL_STOP);
        synchronized (SharedState.lock) {
            SharedState.multiRequestCounter++;
            request.put("requestId", SharedState.multiRequestCounter);
        }
        request.put("callId", callId);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * inJustDecodeBounds makes decodeFile read only the dimensions, so no pixel memory is
     * allocated. The result is width over height, e.g. 1920x1080 gives about 1.78. Float division
     * means a zero height yields infinity or NaN rather than throwing.
     */
    public static float getImageAspectRatio(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        int height = options.outHeight;
        int width = options.outWidth;
        return width / (float) height;
    }

    /**
     * The numeric code is passed through unchanged alongside the callId.
     */
    public static void sendCallState(StringeeClient stringeeClient, String callId, int code) {
        ServerRequest request = new ServerRequest(RequestType.CALL_STATE);
        synchronized (SharedState.lock) {
            SharedState.multiRequestCounter++;
            request.put("requestId", SharedState.multiRequestCounter);
        }
        request.put("callId", callId);
        request.put("code", code);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    /**
     * callInfo is nested as a JSON object under "info".
     */
    public static void sendCallInfo(StringeeClient stringeeClient, JSONObject callInfo, String callId) {
        ServerRequest request = new ServerRequest(RequestType.CALL_INFO);
        synchronized (SharedState.lock) {
            SharedState.multiRequestCounter++;
            request.put("requestId", SharedState.multiRequestCounter);
        }
        request.put("callId", callId);
        request.put("info", callInfo);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    /**
     * The caller supplies requestId and the shared counter is not touched, so keeping ids distinct
     * is the caller's job. deviceType 2, production true and voip true are fixed for every
     * registration.
     */
    public static void sendPushTokenRegister(StringeeClient stringeeClient, String token, String appId, int requestId) {
        ServerRequest request = new ServerRequest(RequestType.PUSH_DEVICE_TOKEN_REGISTER);
        request.put("requestId", requestId);
        request.put("deviceType", 2);
        request.put("production", true);
        request.put("voip", true);
        request.put("packageName", appId);
        request.put("deviceToken", token);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * Compared with registration, this request adds projectId and userId and omits the production
     * and voip flags.
     */
    public static void sendPushTokenUnregister(StringeeClient stringeeClient, String token, String appId, String userId, int projectId, int requestId) {
        ServerRequest request = new ServerRequest(RequestType.PUSH_DEVICE_TOKEN_UNREGISTER);
        request.put("requestId", requestId);
        request.put("deviceType", 2);
        request.put("packageName", appId);
        request.put("deviceToken", token);
        request.put("projectId", projectId);
        request.put("userId", userId);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    /**
     * Passing null key and trust managers makes the TLS context use the installed JSSE defaults,
     * seeded by a new SecureRandom. Each call builds a fresh context.
     */
    public static SSLSocketFactory getTrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());

        return sc.getSocketFactory();
    }

    /**
     * hold true asks to hold the call and false to resume it; requestId comes from the caller.
     */
    public static void sendHold(StringeeClient stringeeClient, int requestId, String callId, boolean hold) {
        ServerRequest request = new ServerRequest(RequestType.HOLD);
        request.put("requestId", requestId);
        request.put("callId", callId);
        request.put("hold", hold);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * Serialises a Message into the "message" object. Both "content" and "text" carry getText(),
     * and the message type appears both inside that object and at the top level as "type". The
     * switch adds one nested object per type: 2 photo, 3 video, 4 audio, 5 file, 9 location, 10
     * contact, 11 sticker. Any other type sends only the common fields.
     */
    public static void sendChatMessage(StringeeClient stringeeClient, int requestId, Message message) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_MESSAGE);
        request.put("requestId", requestId);

        JSONObject messageJson = new JSONObject();
        int type = message.getType();
        try {
            messageJson.put("content", message.getText());
            messageJson.put("text", message.getText());
            messageJson.put("messageType", type);

            switch (type) {
                case 2:
                    JSONObject photo = new JSONObject();
                    photo.put("filePath", message.getFileUrl());
                    photo.put("thumbnail", message.getThumbnailUrl());
                    // A local file, when present, is measured for the photo ratio; otherwise the
                    // ratio stored on the message is sent.
                    if (message.getFilePath() != null && message.getFilePath().length() > 0)
                        photo.put("ratio", ClientUtils.getImageAspectRatio(message.getFilePath()));
                    else
                        photo.put("ratio", message.getImageRatio());
                    messageJson.put("photo", photo);
                    break;
                case 3:
                    JSONObject video = new JSONObject();
                    video.put("filePath", message.getFileUrl());
                    video.put("thumbnail", message.getThumbnailUrl());
                    // For video the ratio is measured from the local thumbnail path, falling back
                    // to the stored ratio when there is none.
                    if (message.getThumbnail() != null && message.getThumbnail().length() > 0)
                        video.put("ratio", ClientUtils.getImageAspectRatio(message.getThumbnail()));
                    else
                        video.put("ratio", message.getImageRatio());
                    video.put("duration", message.getDuration());
                    messageJson.put("video", video);
                    break;
                case 4:
                    JSONObject audio = new JSONObject();
                    audio.put("filePath", message.getFileUrl());
                    audio.put("duration", message.getDuration());
                    messageJson.put("audio", audio);
                    break;
                case 5:
                    JSONObject file = new JSONObject();
                    file.put("filePath", message.getFileUrl());
                    file.put("filename", message.getFileName());
                    file.put("length", message.getFileLength());
                    messageJson.put("file", file);
                    break;
                case 9:
                    JSONObject location = new JSONObject();
                    location.put("lat", message.getLatitude());
                    location.put("lon", message.getLongitude());
                    messageJson.put("location", location);
                    break;
                case 10:
                    JSONObject contact = new JSONObject();
                    contact.put("vcard", message.getContact());
                    messageJson.put("contact", contact);
                    break;
                case 11:
                    JSONObject sticker = new JSONObject();
                    sticker.put("category", message.getStickerCategory());
                    sticker.put("name", message.getStickerName());
                    messageJson.put("sticker", sticker);
                    break;
                default:
                    break;
            }


            // Custom data is sent under "metadata" only when it is present.
            JSONObject customData = message.getCustomData();
            if (customData != null) {
                messageJson.put("metadata", customData);
            }

        } catch (JSONException e) {
            // The catch does not return, so a JSONException leaves a partly built messageJson that
            // is still sent.
            e.printStackTrace();
        }
        // These request-level fields are set outside the try, so they are present even when
        // building the message body failed.
        request.put("message", messageJson);
        request.put("type", type);
        request.put("convId", message.getConversationId());
        request.put("localDbId", message.getLocalId());

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * Posts call statistics via Volley with the access token. Each stats entry is an object whose
     * first key is a numeric timestamp; the first entry's key becomes start and the last entry's
     * key becomes end, and both are given to TraceLogListener. Example: [{"1000":…},{"5000":…}]
     * gives start 1000 and end 5000.
     */
    public static void sendCallTraceLog(final Context context, String accessToken, final String callId, String deviceId, final JSONArray stats) {
        try {
            JSONObject statsObj = new JSONObject();
            statsObj.put("stats", stats);
            statsObj.put("callId", callId);
            statsObj.put("platform", 2);

            // An empty stats array makes getJSONObject(0) throw JSONException, which the outer
            // catch handles, so nothing is sent. A non-numeric key throws NumberFormatException,
            // which is not caught and reaches the caller.
            final long start = Long.parseLong(stats.getJSONObject(0).keys().next());
            final long end = Long.valueOf(stats.getJSONObject(stats.length() - 1).keys().next());

            JSONObject data = new JSONObject();
            // A failure in this inner block is only printed, and the request still goes out with
            // whatever fields were already set.
            try {
                data.put("content", statsObj);
                data.put("call_id", callId);
                data.put("device_id", deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new RequestQueue is created on every call rather than reused. It sends over
            // HttpURLConnection, as Volley.newRequestQueue does from API 9 on, but not through
            // Volley, BasicNetwork or HurlStack: they link the legacy Apache HTTP classes, which
            // are not there.
            RequestQueue queue = new RequestQueue(new NoCache(), request -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    connection.setRequestMethod("POST");
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(request.getBody());
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    NetworkResponse networkResponse = new NetworkResponse(status, in == null ? new byte[0] : readAll(in),
                            false, 0, new ArrayList<Header>());
                    if (status < 200 || status > 299) {
                        throw new ServerError(networkResponse);
                    }
                    return networkResponse;
                } catch (IOException | AuthFailureError e) {
                    throw new NetworkError(e);
                }
            });
            queue.addRequestFinishedListener(finished -> queue.stop());
            queue.start();
            TraceLogRequest traceLogRequest = new TraceLogRequest(Request.Method.POST, "https://api.callservice.example/v1/calltracelog", data, new TraceLogListener(context, callId, end, start), new TraceLogErrorListener(), accessToken);
            queue.add(traceLogRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports status reportType up to this message, using its sequence and creation time as the
     * "last message" markers.
     */
    public static void sendChatMessageReport(StringeeClient stringeeClient, int requestId, Message message, int reportType) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_MESSAGE_REPORT);
        request.put("lastMsgSeq", message.getSequence());
        request.put("lastMsgTimestamp", message.getCreatedAt());
        request.put("status", reportType);
        request.put("convId", message.getConversationId());
        request.put("requestId", requestId);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * Asks for at most numberOfConversations conversations whose update time lies between the two
     * bounds.
     */
    public static void sendConversationLoad(int requestId, StringeeClient stringeeClient, long lastUpdateGreater, long lastUpdateSmaller, int numberOfConversations) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_CONVERSATION_LOAD);
        request.put("lastUpdateGreater", lastUpdateGreater);
        request.put("lastUpdateSmaller", lastUpdateSmaller);
        request.put("limit", numberOfConversations);
        request.put("requestId", requestId);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * Requests a page of messages between two sequence numbers. The sort string and both
     * deleted-message flags are sent unchanged.
     */
    public static void sendMessageLoad(int requestId, StringeeClient stringeeClient, String convId,
                                       long sequenceGreater, long sequenceSmaller, int numberOfMessages, String sort,
                                       int loadDeletedMessage, int loadMessageDeletedContent) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_MESSAGE_LOAD);
        request.put("requestId", requestId);
        request.put("seqGreater", sequenceGreater);
        request.put("seqSmaller", sequenceSmaller);
        request.put("convId", convId);
        request.put("sort", sort);
        request.put("limit", numberOfMessages);
        request.put("loadDeletedMessage", loadDeletedMessage);
        request.put("loadDeletedMessageContent", loadMessageDeletedContent);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * convIds travels as one string, exactly as given.
     */
    public static void sendGetConversation(int requestId, StringeeClient stringeeClient, String convIds) {
        ServerRequest request = new ServerRequest(RequestType.GET_CONVERSATION);
        request.put("convIds", convIds);
        request.put("requestId", requestId);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * The localDbId argument is sent under "convId". messageIds lists getId() of each message in
     * list order, and an empty list sends an empty array.
     */
    public static void sendDeleteMessages(int requestId, StringeeClient stringeeClient, String localDbId, List<Message> messages) {
        ServerRequest request = new ServerRequest(RequestType.DELETE_MESSAGES);
        request.put("requestId", requestId);
        request.put("convId", localDbId);

        JSONArray jArray = new JSONArray();
        for (int i = 0; i < messages.size(); i++)
            jArray.put(messages.get(i).getId());

        request.put("messageIds", jArray);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);

    }

    /**
     * The boolean response is sent as "answer" together with the channel type.
     */
    public static void sendAgentResponse(StringeeClient stringeeClient, int requestId, String convId, boolean response, int channelType) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_AGENT_RESPONSE);
        request.put("requestId", requestId);
        request.put("convId", convId);
        request.put("answer", response);
        request.put("channelType", channelType);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    public static void sendEndChat(StringeeClient stringeeClient, int requestId, String convId) {
        ServerRequest request = new ServerRequest(RequestType.END_CHAT);
        request.put("requestId", requestId);
        request.put("convId", convId);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    /**
     * A null blockUsers or blockGroups omits that field, so with both null only requestId is sent.
     */
    public static void sendBlockUser(StringeeClient stringeeClient, int requestId, String blockUsers, String blockGroups) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_BLOCK_USER);
        request.put("requestId", requestId);
        if (blockUsers != null)
            request.put("blockUser", blockUsers);

        if (blockGroups != null)
            request.put("block_group_invite", blockGroups);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    /**
     * msgIds is embedded as given, and delete is passed as an int.
     */
    public static void sendRevokeMessage(StringeeClient stringeeClient, int requestId, String convId, JSONArray msgIds, int delete) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_REVOKE_MESSAGE);
        request.put("requestId", requestId);
        request.put("convId", convId);
        request.put("msgIds", msgIds);
        request.put("delete", delete);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    /**
     * Sets the role of participant in convId; both are sent as plain strings.
     */
    public static void sendSetRole(StringeeClient stringeeClient, int requestId, String convId, String participant, String role) {
        ServerRequest request = new ServerRequest(RequestType.CHAT_SET_ROLE);
        request.put("requestId", requestId);
        request.put("convId", convId);
        request.put("userId", participant);
        request.put("role", role);

        if (stringeeClient.n() != null)
            stringeeClient.n().send(request);
    }

    /** The whole stream's bytes. */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // Body kết thúc ngay, có thể kèm lỗi.
    static class FailedResponseBody extends ResponseBody {
        public FailedResponseBody() {
        }

        /**
         * Builds the body and schedules a FailureTask on contentSource through postDelayed with
         * zero delay rather than running it inline. This lets decodeResponseBody wire the source
         * callbacks before the failure is delivered. e may be null, which decodeResponseBody uses
         * for empty bodies.
         */
        public static FailedResponseBody create(ContentSource contentSource, Exception e) {
            FailedResponseBody responseBody = new FailedResponseBody();
            contentSource.postDelayed(new FailureTask(responseBody, e), 0L);
            return responseBody;
        }
    }

}
