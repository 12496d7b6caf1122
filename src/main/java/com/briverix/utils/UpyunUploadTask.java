package com.briverix.utils;

import android.os.AsyncTask;

import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;
import com.upyun.block.api.main.UploaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Uploads one local file to a remote path of the image store in the background; the listener is
 * told the outcome on the main thread.
 */
public class UpyunUploadTask extends AsyncTask<Void, Void, Void> {

    private static final String BUCKET = "briverix";

    private String mLocalPath;
    private String mRemotePath;
    private ProgressListener mProgressListener;
    private CompleteListener mCompleteListener;

    private boolean mComplete;
    private String mResult;
    private String mError;

    public UpyunUploadTask(String localPath, String remotePath, ProgressListener progressListener,
                           CompleteListener completeListener) {
        mLocalPath = localPath;
        mRemotePath = remotePath;
        mProgressListener = progressListener;
        mCompleteListener = completeListener;
    }

    /**
     * n new remote paths for banquet pictures.
     */
    public static ArrayList<String> banquetImage(int n) {
        return newPaths("/images/feast/", n);
    }

    /**
     * n new remote paths for pictures inside a description.
     */
    public static ArrayList<String> commentImage(int n) {
        return newPaths("/images/comment/", n);
    }

    /**
     * A new remote path for an avatar of the user, with the file extension ext.
     */
    public static String avatarPath(int userId, String ext) {
        return "/images/avatar/" + userId + "_" + System.currentTimeMillis() + "." + ext;
    }

    private static ArrayList<String> newPaths(String folder, int n) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            paths.add(folder + UUID.randomUUID().toString().replace("-", "") + ".jpg");
        }
        return paths;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UploaderManager.getInstance(BUCKET).upload(new File(mLocalPath), mRemotePath,
                mProgressListener, new CompleteListener() {
                    @Override
                    public void result(boolean isComplete, String result, String error) {
                        mComplete = isComplete;
                        mResult = result;
                        mError = error;
                    }
                });
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCompleteListener.result(mComplete, mResult, mError);
    }
}
