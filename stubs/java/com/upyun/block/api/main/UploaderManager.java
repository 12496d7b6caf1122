// Stand-in for the upyun block upload SDK (com.upyun.block.api): stores the file under the directory of the system property upyun.dir (default: the temp dir's "upyun") at its save path.
package com.upyun.block.api.main;

import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploaderManager {

    private static UploaderManager sInstance;

    private final File mRoot;

    private UploaderManager(File root) {
        mRoot = root;
    }

    public static synchronized UploaderManager getInstance(String bucket) {
        if (sInstance == null) {
            String dir = System.getProperty("upyun.dir",
                    new File(System.getProperty("java.io.tmpdir"), "upyun").getPath());
            sInstance = new UploaderManager(new File(dir));
        }
        return sInstance;
    }

    /**
     * Copies localFile to savePath (a path such as "/images/a.jpg") and reports that path as the
     * result; a file that cannot be read or written is reported as the error. Runs on the calling
     * thread.
     */
    public void upload(File localFile, String savePath, ProgressListener progressListener,
                       CompleteListener completeListener) {
        File target = new File(mRoot, savePath);
        target.getParentFile().mkdirs();
        long total = localFile.length();
        try {
            InputStream in = new FileInputStream(localFile);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (progressListener != null) {
                        progressListener.transferred(done, total);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            completeListener.result(false, null, e.getMessage());
            return;
        }
        completeListener.result(true, savePath, null);
    }
}
