/*
 * Exchanges call signals between users through Firebase Realtime Database. Each user has a node
 * named by its id holding "play_id", the device's OneSignal id, and "data", a message string that
 * is reset to "0". A "users" node holds a number per user. sendMessage writes into another user's
 * data, callBroadCast listens to the own data, and getNotiApi reads the partner's play_id, which
 * needs setPartnerId first.
 */
package com.torradex.views.services;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class RTDBService {

    private FirebaseDatabase mFirebaseInstance;
    private String ownId;
    private String partnerId;
    private ValueEventListener valueEventListener;

    /**
     * Writes this device's OneSignal id under the own node as soon as the object is built; a null
     * id removes the play_id entry, since writing null deletes a value in Firebase.
     */
    public RTDBService(String id) {
        ownId = id;
        mFirebaseInstance = FirebaseDatabase.getInstance();
        String yourId = OneSignalConstants.getUserId();
        mFirebaseInstance.getReference(ownId).child("play_id").setValue(yourId);
    }

    public void initData(String id) {
        String yourId = OneSignalConstants.getUserId();
        mFirebaseInstance.getReference(id).child("play_id").setValue(yourId);
        // Resets data to "0", the same value cancelCall writes.
        mFirebaseInstance.getReference(id).child("data").setValue("0");
    }

    public void userBroadCast(UpdateUserListener listener) {
        // This listener stays attached and fires again on every change matching the query; no
        // method here removes it.
        Query query = mFirebaseInstance.getReference().child("users").orderByValue().equalTo(1);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                listener.onUpdateUser(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }


    public interface UpdateUserListener {
        void onUpdateUser(DataSnapshot dataSnapshot);
    }


    public void callBroadCast(CallListener listener) {

        // Call removeBroadCast before calling this again, because the field keeps only the latest
        // listener and removeBroadCast detaches only that one.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (listener != null) {
                    listener.onCall(dataSnapshot);
                    return;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // fail, do nothing
            }
        };

        mFirebaseInstance.getReference(String.valueOf(ownId)).child("data").addValueEventListener(valueEventListener);
    }

    public void removeBroadCast() {
        if (valueEventListener != null) {
            // Detaches from the path built from the current ownId, so setOwnId must not change it
            // while a listener is attached.
            mFirebaseInstance.getReference(String.valueOf(ownId)).child("data").removeEventListener(valueEventListener);
            valueEventListener = null;
        }
    }

    public interface CallListener {
        void onCall(DataSnapshot dataSnapshot);
    }

    public void sendMessage(String id, String message) {
        mFirebaseInstance.getReference(String.valueOf(id)).child("data").setValue(message);
    }

    public void getNotiApi(GetNotiApiListener listener) {
        // String.valueOf turns an unset partnerId into the path "null", so setPartnerId must be
        // called first; the value is read once and the listener then stops.
        mFirebaseInstance.getReference(String.valueOf(partnerId)).child("play_id").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                listener.onNotiApi(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public interface GetNotiApiListener {
        void onNotiApi(DataSnapshot dataSnapshot);
    }

    public void cancelCall(String id) {
        mFirebaseInstance.getReference(id).child("data").setValue("0");
    }

    public void updateUser(String partnerOwnId, int i) {
        // Writes the number i for the partner under the shared "users" node that userBroadCast
        // queries.
        mFirebaseInstance.getReference("users").child(partnerOwnId).setValue(i);
    }

    public String getOwnId() {
        return ownId;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
}
