// Stand-in for LeanCloud's AVFile: saving copies the local file into the store's folder (the app's cache dir) and reports its file:// URL.
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Work happens on the calling thread: saveInBackground copies the file before it returns, and it
 * reports progress once, as 100 and only on success. The real AVFile uploads in the background and
 * reports progress as the upload goes.
 */
public class AVFile {

    private final String mName;
    private final File mLocalFile;
    private String mUrl;

    private AVFile(String name, File localFile) {
        mName = name;
        mLocalFile = localFile;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath)
            throws FileNotFoundException {
        File file = new File(absoluteLocalFilePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalFilePath);
        }
        return new AVFile(name, file);
    }

    public void saveInBackground(final SaveCallback saveCallback,
                                 final ProgressCallback progressCallback) {
        AVException error = null;
        try {
            File dir = new File(LocalStore.fileDir(), LocalStore.newObjectId());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File stored = new File(dir, mName);
            copy(mLocalFile, stored);
            mUrl = Uri.fromFile(stored).toString();
        } catch (IOException e) {
            error = new AVException(e.getMessage());
        }
        final AVException result = error;
        LocalStore.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    progressCallback.done(100);
                }
                saveCallback.done(result);
            }
        });
    }

    /**
     * The saved file's URL; null until a save succeeds.
     */
    public String getUrl() {
        return mUrl;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
