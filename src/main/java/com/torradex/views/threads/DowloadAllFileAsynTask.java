/*
 * Downloads a list of URLs into one folder one after another, skipping any whose file name
 * FileUtils already finds there. After each file it reports integer percent progress to a
 * DowloadProgress. The constructor starts the chain. Each missing file goes to a DowloadFileRxJava
 * with this object as listener, and its onGetFileDowload callback resumes the chain at the next
 * URL.
 */
package com.torradex.views.threads;

import android.util.Log;

import com.torradex.utils.FileUtils;
import com.torradex.views.listeners.OnGetFileDowloadListener;

import java.util.ArrayList;

public class DowloadAllFileAsynTask implements OnGetFileDowloadListener {

    private ArrayList<String> mFileUrl;
    private String mFolderPath;
    private int mCount;
    private DowloadProgress mListener;
    private boolean mFlagDowload;

    public interface DowloadProgress {
        void onProgess(int value);
    }

    public DowloadAllFileAsynTask(DowloadProgress listener, ArrayList<String> fileUrl, String folderPath) {
        mFileUrl = fileUrl;
        mListener = listener;
        mFolderPath = folderPath;
        mCount = 0;
        mFlagDowload = true;
        checkFileToDowload();
    }

    private void checkFileToDowload() {
        if (mCount < mFileUrl.size()) {
            if (!mFlagDowload) {
                return;
            }
            String urlLog = mFileUrl.get(mCount);
            Log.e("Dowload Url", urlLog);
            // The count goes up before the file is fetched, so the progress reported afterwards
            // includes this file; 3 of 8 done gives 3*100/8 = 37.
            mCount += 1;
            String[] urlSplit = urlLog.split("/");
            // The file name is the last slash-separated segment, so a URL ending in /a/b.mp3 looks
            // for b.mp3 in the folder.
            String fileName = urlSplit[urlSplit.length - 1];
            String path = FileUtils.findFile(mFolderPath, fileName);
            if (!path.equals("")) {
                checkDowloadComplete();
                // A file that already exists is counted and the next URL is checked at once by
                // recursion, with no download.
                checkFileToDowload();
            } else {
                new DowloadFileRxJava(this, urlLog, mFolderPath);
            }
        }
    }

    public int getProgress(){
       return   mCount*100/mFileUrl.size();
    }
    @Override
    public void onGetFileDowload(String path) {
        Log.e("Dowload Path", path);
        checkDowloadComplete();
        checkFileToDowload();
    }

    private void checkDowloadComplete() {
        mListener.onProgess(mCount*100/mFileUrl.size());
    }
}
