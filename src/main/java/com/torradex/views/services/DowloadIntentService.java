/*
 * Receives a download request intent, passes the path list and folder name to
 * DowloadAllFileAsynTask, and relays each progress value it reports back to the caller's
 * ResultReceiver.
 */
package com.torradex.views.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torradex.views.threads.DowloadAllFileAsynTask;

import java.util.ArrayList;

public class DowloadIntentService extends IntentService implements DowloadAllFileAsynTask.DowloadProgress {
    ResultReceiver resultReceiver;

    public DowloadIntentService() {
        super("DowloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        resultReceiver = intent.getParcelableExtra("receiver");
        ArrayList<String> arrayPath = (ArrayList<String>) intent.getSerializableExtra("111");
        String folderName = intent.getStringExtra("112");
        // The task is built with this service as its progress listener; no reference to the task
        // is kept here.
        new DowloadAllFileAsynTask(this, arrayPath, folderName);
    }

    @Override
    public void onProgess(int progress) {
        Bundle bundle = new Bundle();
        bundle.putInt("111", progress);
        // Depends on onHandleIntent having set resultReceiver first; progress goes under key "111"
        // with result code 301.
        resultReceiver.send(301, bundle);
    }
}
