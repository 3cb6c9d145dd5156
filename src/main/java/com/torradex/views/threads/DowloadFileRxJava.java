/*
 * Fetches one URL over HTTP on an RxJava io thread into a file named after the URL's last path
 * segment inside a folder. Back on the main thread it either unzips the result into
 * Constants.DATABASE_PATH or hands the path to the listener. Both constructors start the download
 * immediately. Each instance keeps the listener its own constructor was given.
 */
package com.torradex.views.threads;

import android.content.Context;

import app.net.async.http.ClientUtils;

import com.torradex.utils.Constants;
import com.torradex.utils.FileUtils;
import com.torradex.views.listeners.OnGetFileDowloadListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DowloadFileRxJava {
    private String mFileUrl;
    private File mFileLog;
    private OnGetFileDowloadListener mListener;
    private String mFolderPath;
    private boolean mIsUnZipDb;

    public DowloadFileRxJava(OnGetFileDowloadListener listener, String urlLog, String folderPath) {
        mFileUrl = urlLog;
        mListener = listener;
        mFolderPath = folderPath;
        this.startAsyncTask("");
    }

    public DowloadFileRxJava(OnGetFileDowloadListener listener, Context context, String url, String path, boolean isUnZipDb) {
        mFileUrl = url;
        mListener = listener;
        mFolderPath = path;
        mIsUnZipDb = isUnZipDb;
        this.startAsyncTask("");
    }

    /**
     * Creates the folder if needed and an empty target file if none exists. A failed createNewFile
     * is only logged, and the File is returned either way.
     */
    public File createLogFile() {
        File file = new File(mFolderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String[] array = mFileUrl.split("/");
        String nameFile = array[array.length - 1];
        file = new File(mFolderPath + "/" + nameFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * The map step runs on Schedulers.io(), its result is delivered on the Android main thread,
     * and subscribing starts the work at once.
     */
    private void startAsyncTask(String param) {
        Observable.just(param)
                .map((strInput) -> {
                    return doInBackground(strInput);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable) -> {
                    onPreExecute(disposable);
                })
                .subscribe((strOutput) -> {
                    onPostExecute(strOutput);
                });
    }

    /**
     * Returns the absolute path of the target file once saveFile has returned, or an empty string
     * if it failed.
     */
    private String doInBackground(String strInput) {
        mFileLog = createLogFile();
        try {
            saveFile(mFileLog);
            return mFileLog.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            mFileLog.delete();
        }

        return "";
    }

    private void onPreExecute(Disposable disposable) {

    }

    /**
     * mIsUnZipDb chooses between two paths: unzipping into the database path without calling the
     * listener, or notifying the listener. A failed download is not unzipped, and the listener
     * still hears of it, with an empty path, so a chain waiting on it goes on.
     */
    private void onPostExecute(String path) {
        if (mIsUnZipDb) {
            if (!path.equals("")) {
                FileUtils.unzip(new File(path), new File(Constants.DATABASE_PATH));
            }
        } else {
            if (mListener != null) {
                mListener.onGetFileDowload(path);
            }
        }

    }

    /**
     * Copies the response body in 1024-byte chunks, and an interrupt of the worker thread ends the
     * copy early. Any exception deletes the file, is logged and is rethrown.
     */
    public void saveFile(File fileLog) {
        HttpURLConnection httpUrl = null;
        InputStream inputStream = null;
        OutputStream os = null;
        try {
            URL url = new URL(mFileUrl);
            httpUrl = (HttpURLConnection) url.openConnection();
            inputStream = httpUrl.getInputStream();
            os = new FileOutputStream(fileLog);
            int readByte = 0;
            byte buffer[] = new byte[1024];
            while ((readByte = inputStream.read(buffer)) != -1) {
                if (Thread.interrupted()) {
                    break;
                } else {
                    os.write(buffer, 0, readByte);
                }
            }
            inputStream.close();
            os.flush();
            os.close();
        } catch (Exception e) {
            fileLog.delete();
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            ClientUtils.closeQuietly(inputStream, os);
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }
    }
}
