/*
 * Checks lower-level rules in the app.** packages that the calling screens depend on, without a
 * server. One test builds a gzip body, splits it into two HTTP chunks and feeds the wire bytes in
 * two packets through ClientUtils.decodeResponseBody. The output must be the original text.
 * Another checks that two call requests advance the shared request counter by two. The last one
 * passes a chat packet to MessageHandler and looks the message up in ConversationDatabase.
 */
package com.torradex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import app.client.database.ConversationDatabase;
import app.client.net.socket.MessageHandler;
import app.client.common.SharedState;
import app.net.async.BodySource;
import app.net.async.ContentSource;
import app.net.async.ResponseBody;
import app.net.async.http.ClientUtils;
import app.net.async.http.HttpVersion;
import app.net.async.http.ResponseHeaders;

import com.stringee.StringeeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** The rules under app.** the calling screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallingRulesTest {

    @Test
    public void responseBodyChainUnchunksThenUnzips() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("hello teacher".getBytes(StandardCharsets.UTF_8));
        }
        // The compressed bytes are read only after the try block closes the gzip stream, so the
        // gzip trailer is included.
        byte[] z = zipped.toByteArray();
        ByteArrayOutputStream chunked = new ByteArrayOutputStream();
        // Chunk sizes are hex: the first chunk is 5 bytes, the second holds the rest, and a
        // zero-size chunk followed by a blank line ends the body.
        chunked.write((Integer.toHexString(5) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        chunked.write(z, 0, 5);
        chunked.write(("\r\n" + Integer.toHexString(z.length - 5) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        chunked.write(z, 5, z.length - 5);
        chunked.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));

        // The content source runs each task at once, whatever the delay, so decoding happens
        // inside the onData calls.
        ContentSource looper = (task, delay) -> task.run();
        ResponseBody raw = new ResponseBody() {
            @Override
            public ContentSource getContentSource() {
                return looper;
            }
        };
        ResponseHeaders headers = new ResponseHeaders();
        headers.headers.put("transfer-encoding", "chunked");
        headers.headers.put("content-encoding", "gzip");
        // The headers ask for both layers, so the returned source unchunks the bytes and then
        // unzips them.
        BodySource decoded = ClientUtils.decodeResponseBody(raw, HttpVersion.HTTP_1_1, headers, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decoded.setDataCallback(new ResponseBody() {
            @Override
            protected void receive(byte[] data) {
                out.write(data, 0, data.length);
            }
        });
        byte[] wire = chunked.toByteArray();
        // The first packet is 9 bytes: "5\r\n" (3), then the first chunk (5), then the "\r" of its
        // trailing CRLF. The split therefore falls inside a chunk trailer, and the decoder must
        // carry state across packets.
        raw.onData(null, java.util.Arrays.copyOfRange(wire, 0, 9));
        raw.onData(null, java.util.Arrays.copyOfRange(wire, 9, wire.length));
        // report(null) signals the end of the stream with no error.
        raw.report(null);
        assertEquals("hello teacher", out.toString("UTF-8"));
    }

    @Test
    public void eachRequestTakesTheNextId() {
        // The counter is static and shared across tests in the JVM, so the test compares the
        // change rather than a fixed value.
        int before = SharedState.multiRequestCounter;
        StringeeClient client = new StringeeClient(RuntimeEnvironment.getApplication());
        ClientUtils.sendCallState(client, "call-1", 180);
        ClientUtils.sendCallStop(client, "call-1");
        // Each of the two sends takes one id, so the counter moves by exactly two.
        assertEquals(before + 2, SharedState.multiRequestCounter);
    }

    @Test
    public void incomingChatMessageIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringeeClient client = new StringeeClient(context);
        // The user id given here is the same "1" that the lookups below pass.
        client.onAuthenticated("1", 1);
        // Service 50 with a body naming the conversation, message id and text; the stored row is
        // looked up by conv-1 and m-1.
        new MessageHandler(client).onPacket("{\"service\":50,\"body\":{\"from\":\"tch-anna\",\"convId\":\"conv-1\","
                + "\"msgId\":\"m-1\",\"createdTime\":1000,\"seq\":1,\"type\":1,\"message\":{\"content\":\"Good morning\"}}}");
        client.l().submit(() -> { }).get();
        // The message row must exist, and the next line checks that its text is the message
        // content.
        assertNotNull(ConversationDatabase.getInstance(context).getMessage("conv-1", "m-1", "1", false));
        assertEquals("Good morning", ConversationDatabase.getInstance(context).getMessage("conv-1", "m-1", "1", false).getText());
    }
}
