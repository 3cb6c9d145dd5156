/*
 * Turns one chat message pushed by the server into local records and notifications. run() parses
 * the request, creates or refreshes the sender's User row, and makes sure both the sender and the
 * current user are participants of the conversation. It then builds a Message from the
 * type-specific JSON payload and stores it. For messages from others it first sends a report with
 * a fresh id from SharedState.requestCounter; afterwards it asks the server for the conversation
 * and fires an INSERT change to the client's change listener. A JSONException from any missing
 * required field stops the remaining work and is only printed.
 */
package app.message.event;

import com.stringee.StringeeClient;
import com.stringee.messaging.Message;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.User;
import com.stringee.messaging.listeners.ChangeEventListenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.client.core.SharedState;
import app.client.database.ConversationDatabase;
import app.client.network.protocol.request.ServerRequest;
import app.sdk.api.util.ChatRequestHelper;

public class IncomingMessageTask implements Runnable {

    public final ServerRequest request;
    public final StringeeClient client;

    public IncomingMessageTask(IncomingMessageHandler handler, ServerRequest request, StringeeClient client) {
        this.request = request;
        this.client = client;
    }

    @Override
    public void run() {
        // Parsing happens here on the task, not in the handler that queued it.
        request.parse();
        try {
            ConversationDatabase database = ConversationDatabase.getInstance(this.client.i());

            String userId = request.getString("from");
            User user = database.getUser(userId);
            String displayName = this.request.opt("displayName", "");
            String avatarUrl = this.request.opt("avatarUrl", "");
            // A known user's row is only rewritten when the request carries a non-blank name or
            // avatar, so displayName "  " with avatarUrl "" leaves it untouched. A new user is
            // always inserted, even when both values are blank.
            boolean isExisting = true;
            if (user == null) {
                isExisting = false;
                user = new User(userId);
            }
            user.setName(displayName);
            user.setAvatarUrl(avatarUrl);
            if (isExisting) {
                if (displayName.trim().length() > 0 || avatarUrl.trim().length() > 0) {
                    database.updateUser(user);
                }
            } else {
                database.insertUser(user);
            }

            String convId = request.getString("convId");
            String msgId = request.getString("msgId");
            long createdTime = request.getLong("createdTime");
            long seq = request.getLong("seq");

            int type = request.getInt("type");

            JSONObject msg = (JSONObject) request.get("message");
                    // This is 0 when the sender is the current user and 1 for anyone else. The
                    // value picks the stored state, whether a report is sent and whether the
                    // current user's received seq advances.
                    int msgType = (userId.equals(client.getUserId()) ? 0 : 1);
                    // A sender seen for the first time is added with this message's seq passed for
                    // both seq arguments.
                    if (!database.hasParticipant(convId, userId)) {
                        database.insertParticipant(convId, userId, seq, seq, "member");
                    }

                    // If missing, the current user is added with seq and 0. If already present,
                    // its received seq moves to this seq only for messages from others.
                    if (!database.hasParticipant(convId, client.getUserId())) {
                        database.insertParticipant(convId, client.getUserId(), seq, 0, "member");
                    } else if (msgType == 1) {
                        database.updateLastMsgReceivedSeq(convId, client.getUserId(), seq);
                    }

                    String convName = request.opt("convName", "");

                    List<User> participants = new ArrayList<>();
                    String content = msg.optString("content", "");

                    // Defaults stay in place for every field the type branch below does not set,
                    // so each Message setter always gets a value.
                    String stickerCategory = "";
                    String stickerName = "";
                    String contact = "";
                    float imageRatio = 0.0f;
                    double latitude = 0.0, longitude = 0.0;
                    String fileUrl = "";
                    String thumbnailUrl = "";
                    int duration = 0;
                    String fileName = "";
                    long fileLength = 0;

                    // Type 7 replaces convName with groupName and collects participant ids, and
                    // type 100 stores the whole message object as JSON text in content. The other
                    // listed types read their nested object with get*, so a missing key throws and
                    // nothing of this message is stored. Unlisted types keep only content.
                    if (type == 7) {
                        convName = msg.getString("groupName");
                        String creator = msg.getString("creator");
                        JSONArray participantArr = msg.getJSONArray("participants");
                        for (int j = 0; j < participantArr.length(); j++) {
                            String participantId = participantArr.getString(j);
                            User participant = new User(participantId);
                            participants.add(participant);
                        }
                    } else if (type == 100) {
                        content = msg.toString();
                    } else if (type == 2) {
                        JSONObject photo = msg.getJSONObject("photo");
                        imageRatio = (float) photo.getDouble("ratio");
                        fileUrl = photo.getString("filePath");
                        thumbnailUrl = photo.getString("thumbnail");
                    } else if (type == 3) {
                        JSONObject video = msg.getJSONObject("video");
                        imageRatio = (float) video.getDouble("ratio");
                        fileUrl = video.getString("filePath");
                        thumbnailUrl = video.getString("thumbnail");
                    } else if (type == 4) {
                        JSONObject audio = msg.getJSONObject("audio");
                        fileUrl = audio.getString("filePath");
                        duration = audio.getInt("duration");
                    } else if (type == 5) {
                        JSONObject file = msg.getJSONObject("file");
                        fileUrl = file.getString("filePath");
                        fileName = file.getString("filename");
                        fileLength = file.getLong("length");
                    } else if (type == 9) {
                        JSONObject location = msg.getJSONObject("location");
                        latitude = location.getDouble("lat");
                        longitude = location.getDouble("lon");
                    } else if (type == 10) {
                        JSONObject contactObj = msg.getJSONObject("contact");
                        contact = contactObj.getString("vcard");
                    } else if (type == 11) {
                        JSONObject sticker = msg.getJSONObject("sticker");
                        stickerCategory = sticker.getString("category");
                        stickerName = sticker.getString("name");
                    }

                    // Fields come from the request envelope and the type branch above. The state
                    // follows msgType: DELIVERED when someone else sent it, SENT when the sender
                    // is the current user.
                    Message message = new Message();
                    message.c(convId);
                    message.d(msgId);
                    message.setCreatedAt(createdTime);
                    message.f(userId);
                    message.b(seq);
                    message.g(content);
                    message.setType(type);
                    message.b(msgType);
                    if (msgType == 1) {
                        message.setState(Message.State.DELIVERED);
                    } else {
                        message.setState(Message.State.SENT);
                    }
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

                    // Metadata is optional; without it, custom data is left as the new Message has
                    // it.
                    JSONObject metadata = msg.optJSONObject("metadata");
                    if (metadata != null) {
                        message.setCustomData(metadata);
                    }

                    // Only messages from others are reported. The counter is bumped under
                    // SharedState.lock, so two tasks on different threads cannot take the same id:
                    // with the counter at 41, one gets 42 and the other 43.
                    if (msgType == 1) {
                        int requestId;
                        synchronized (SharedState.lock) {
                            requestId = ++SharedState.requestCounter;
                        }
                        ChatRequestHelper.sendChatMessageReport(client, requestId, message, 1);
                    }

                    // The row is written before the conversation fetch is requested and before the
                    // INSERT event, so a listener reacting to that event finds it already stored.
                    ConversationDatabase.getInstance(client.i()).insertMessage(message);

                    // The listener is read once, and the same instance goes to the fetch callback
                    // and to the INSERT event below.
                    ChangeEventListenter listener = client.f();
                    // Update conversation
                    if (database.getConversation(convId, client.getUserId()) != null) {
                        // The callback class for the fetched conversation is chosen by whether a
                        // local row for this conversation and user already existed.
                        client.getConversationFromServer(convId, new ConversationFetchCallbackA(this, listener));
                    } else {
                        client.getConversationFromServer(convId, new ConversationFetchCallbackB(this, listener));
                    }

                    // With no change listener set, nothing is notified here, though the message is
                    // already stored and the fetch already requested.
                    if (listener != null) {
                        listener.onChangeEvent(new StringeeChange(StringeeChange.Type.INSERT, message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }
}
