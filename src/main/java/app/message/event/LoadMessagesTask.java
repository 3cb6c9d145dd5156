/*
 * Handles the server's reply to a load-messages request and hands the result to the callback
 * registered under its requestId. On success it reads the delivery and seen positions for the
 * conversation from the local participants table. It rebuilds each returned message from its JSON,
 * derives its state from those positions, and updates or inserts it locally. The list is then
 * sorted with MessageSequenceComparator, the newest message from someone else may be reported to
 * the server, and onSuccess receives the list. A nonzero r goes to onError; a JSONException stops
 * processing and the callback is never called.
 */
package app.message.event;

import android.database.Cursor;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.messaging.Message;
import com.stringee.messaging.User;
import com.stringee.messaging.listeners.CallbackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.client.database.ConversationDatabase;
import app.client.network.protocol.request.ServerRequest;
import app.sdk.api.util.ChatRequestHelper;

public class LoadMessagesTask implements Runnable {

    public final ServerRequest request;
    public final StringeeClient client;

    public LoadMessagesTask(LoadMessagesHandler handler, ServerRequest request, StringeeClient client) {
        this.request = request;
        this.client = client;
    }

    @Override
    public void run() {
        request.parse();
        try {
            int r = request.getInt("r");
            int requestId = request.getInt("requestId");

            // The callback is looked up before r is checked, so both outcomes can reach it. If
            // none is registered for requestId, the storage work below still runs but no callback
            // is told.
            CallbackListener<List<Message>> listener = (CallbackListener<List<Message>>) client.d().get(requestId);
            if (r == 0) {
                ConversationDatabase database = ConversationDatabase.getInstance(client.i());

                List<Message> messages = new ArrayList<>();
                String convId = request.getString("convId");

                // All four positions stay 0 when the conversation is not stored locally. For any
                // positive seq, own messages then stay SENT and received ones DELIVERED.
                long othersLatestReceivedSeq = 0, othersLatestSeenSeq = 0, myLatestReceivedSeq = 0, myLatestSeenSeq = 0;
                if (database.getConversation(convId, client.getUserId()) != null) {
                    // ORDER BY ... DESC with only the first row read yields the highest value. The
                    // first two queries cover every participant except the current user; the last
                    // two cover only the current user.
                    Cursor othersReceivedCursor = database.db.rawQuery("SELECT last_msg_received_seq FROM participants WHERE conversation_id = ? AND user_id <> ? ORDER BY last_msg_received_seq DESC", new String[]{convId, client.getUserId()});
                    if (othersReceivedCursor != null && othersReceivedCursor.moveToFirst()) {
                        othersLatestReceivedSeq = othersReceivedCursor.getLong(0);
                    }
                    if (othersReceivedCursor != null) othersReceivedCursor.close();

                    Cursor othersSeenCursor = database.db.rawQuery("SELECT last_msg_seen_seq FROM participants WHERE conversation_id = ? AND user_id <> ? ORDER BY last_msg_seen_seq DESC", new String[]{convId, client.getUserId()});
                    if (othersSeenCursor != null && othersSeenCursor.moveToFirst()) {
                        othersLatestSeenSeq = othersSeenCursor.getLong(0);
                    }
                    if (othersSeenCursor != null) othersSeenCursor.close();

                    Cursor myReceivedCursor = database.db.rawQuery("SELECT last_msg_received_seq FROM participants WHERE conversation_id = ? AND user_id = ? ORDER BY last_msg_received_seq DESC", new String[]{convId, client.getUserId()});
                    if (myReceivedCursor != null && myReceivedCursor.moveToFirst()) {
                        myLatestReceivedSeq = myReceivedCursor.getLong(0);
                    }
                    if (myReceivedCursor != null) myReceivedCursor.close();

                    Cursor mySeenCursor = database.db.rawQuery("SELECT last_msg_seen_seq FROM participants WHERE conversation_id = ? AND user_id = ? ORDER BY last_msg_seen_seq DESC", new String[]{convId, client.getUserId()});
                    if (mySeenCursor != null && mySeenCursor.moveToFirst()) {
                        myLatestSeenSeq = mySeenCursor.getLong(0);
                    }
                    if (mySeenCursor != null) mySeenCursor.close();
                }

                JSONArray msgArr = (JSONArray) request.get("msgs");
                for (int i = 0; i < msgArr.length(); i++) {
                    JSONObject msg = msgArr.getJSONObject(i);
                    // localDbId is optional; optString gives an empty string when it is absent.
                    String localDbId = msg.optString("localDbId");
                    String msgId = msg.getString("id");
                    long createdTime = msg.getLong("created");
                    String sender = msg.getString("user");
                    long seq = msg.getLong("seq");
                    int type = msg.getInt("type");

                    List<User> participants = new ArrayList<>();

                    JSONObject contentJson = msg.getJSONObject("content");
                    // An empty or whitespace-only content falls back to text. For example, content
                    // "  " with text "hi" gives "hi"; with no text either, content ends up empty.
                    String content = contentJson.optString("content", "");
                    if (content.equals("") || content.trim().length() == 0) {
                        content = contentJson.optString("text");
                    }
                    String contact = "";
                    String stickerCategory = "", stickerName = "";
                    float imageRatio = 0.0f;
                    double latitude = 0, longitude = 0;
                    String fileUrl = "";
                    String thumbnailUrl = "";
                    int duration = 0;
                    String fileName = "";
                    long fileLength = 0;

                    // Here type 7 keeps the whole content object as JSON text and sets no
                    // conversation name. Types 2, 3 and 4 use optDouble/optInt, so a missing ratio
                    // becomes NaN and a missing duration becomes 0 instead of throwing.
                    if (type == 7) {
                        JSONArray participantArr = contentJson.getJSONArray("participants");
                        for (int j = 0; j < participantArr.length(); j++) {
                            String participantId = participantArr.getString(j);
                            User participant = new User(participantId);
                            participants.add(participant);
                        }
                        content = contentJson.toString();
                    } else if (type == 100) {
                        content = contentJson.toString();
                        int subType = contentJson.getInt("type");
                    } else if (type == 2) {
                        JSONObject photo = contentJson.getJSONObject("photo");
                        imageRatio = (float) photo.optDouble("ratio");
                        fileUrl = photo.getString("filePath");
                    } else if (type == 3) {
                        JSONObject video = contentJson.getJSONObject("video");
                        imageRatio = (float) video.optDouble("ratio");
                        fileUrl = video.getString("filePath");
                        thumbnailUrl = video.getString("thumbnail");
                    } else if (type == 4) {
                        JSONObject audio = contentJson.getJSONObject("audio");
                        fileUrl = audio.getString("filePath");
                        duration = audio.optInt("duration");
                    } else if (type == 5) {
                        JSONObject file = contentJson.getJSONObject("file");
                        fileUrl = file.getString("filePath");
                        fileName = file.getString("filename");
                        fileLength = file.getLong("length");
                    } else if (type == 9) {
                        JSONObject location = contentJson.getJSONObject("location");
                        latitude = location.getDouble("lat");
                        longitude = location.getDouble("lon");
                    } else if (type == 10) {
                        JSONObject contactObj = contentJson.getJSONObject("contact");
                        contact = contactObj.getString("vcard");
                    } else if (type == 11) {
                        JSONObject sticker = contentJson.getJSONObject("sticker");
                        stickerCategory = sticker.getString("category");
                        stickerName = sticker.getString("name");
                    }

                    // deletedStatus is read from the request envelope, not from each msg, so every
                    // message in this batch gets the same removed flag. An absent value counts as
                    // 0, meaning not removed.
                    boolean isRemoved = request.opt("deletedStatus", Integer.valueOf(0)).intValue() != 0;
                    // A message already found by getMessage is reused and overwritten field by
                    // field, then updated rather than inserted again.
                    Message message = database.getMessage(convId, msgId, client.getUserId(), false);
                    boolean isExisting = true;
                    if (message == null) {
                        isExisting = false;
                        message = new Message();
                    }
                    message.c(convId);
                    message.e(localDbId);
                    message.d(msgId);
                    message.setCreatedAt(createdTime);
                    message.f(sender);
                    message.b(seq);
                    message.g(content);
                    message.setType(type);
                    message.setLatitude(latitude);
                    message.setLongitude(longitude);
                    message.setFileUrl(fileUrl);
                    message.setThumbnailUrl(thumbnailUrl);
                    message.setDuration(duration);
                    message.setImageRatio(imageRatio);
                    message.setContact(contact);
                    message.setFileName(fileName);
                    message.setFileLength(fileLength);
                    message.a(client.getUserId());
                    message.setStickerCategory(stickerCategory);
                    message.setStickerName(stickerName);

                    // The state is derived with later checks winning. For own messages with
                    // othersLatestReceivedSeq 20 and othersLatestSeenSeq 12: seq 15 becomes
                    // DELIVERED, seq 10 becomes READ, and seq 25 stays SENT. Messages from others
                    // become READ once seq is at or below myLatestSeenSeq.
                    if (sender.equals(client.getUserId())) {
                        message.b(0);
                        message.setState(Message.State.SENT);
                        if (seq <= othersLatestReceivedSeq) {
                            message.setState(Message.State.DELIVERED);
                        }
                        if (seq <= othersLatestSeenSeq) {
                            message.setState(Message.State.READ);
                        }
                    } else {
                        message.b(1);
                        message.setState(Message.State.DELIVERED);
                        if (seq <= myLatestSeenSeq) {
                            message.setState(Message.State.READ);
                        }
                    }
                    
                    // metadata is optional; when it is missing, a reused message keeps whatever
                    // custom data it already had.
                    JSONObject metadata = contentJson.optJSONObject("metadata");
                    if (metadata != null) {
                        message.setCustomData(metadata);
                    }

                    message.a(isRemoved);

                    if (isExisting) {
                        database.updateMessage(message);
                    } else {
                        database.insertMessage(message);
                    }
                    messages.add(message);
                }

                // Sort messages
                Collections.sort(messages, new MessageSequenceComparator(this));

                // After sorting, the loop walks back from the end to the last message with msgType
                // 1. A report goes out only if that message's seq is past the stored
                // myLatestReceivedSeq: 42 against 40 sends one, 40 against 40 does not. The report
                // carries this reply's requestId.
                if (messages.size() > 0) {
                    Message myLatestReceivedMsg = null;
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getMsgType() == 1) {
                            myLatestReceivedMsg = messages.get(i);
                            break;
                        }
                    }
                    if (myLatestReceivedMsg != null && myLatestReceivedMsg.getSequence() > myLatestReceivedSeq) {
                        ChatRequestHelper.sendChatMessageReport(client, requestId, myLatestReceivedMsg, 1);
                    }
                }

                // onSuccess gets the sorted list, which is empty when msgs is empty.
                if (listener != null) {
                    listener.onSuccess(messages);
                }
            } else {
                // Any nonzero r is passed through unchanged as the error code.
                if (listener != null) {
                    listener.onError(new StringeeError(r, "Failed to load messages"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
