/*
 * onStartCommand splits the incoming list into local pictures to send and remote paths to keep,
 * builds the success broadcast first, and then starts upload at index 0. upload sends one picture
 * and calls itself for the next index from that upload's completion listener. So the broadcast and
 * stopSelf come only after the last picture, and a failed picture ends the chain with a toast and
 * no broadcast.
 */
package net.briverix.android.briverix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.briverix.entity.SimpleImage;
import com.briverix.utils.UpyunUploadTask;
import com.upyun.block.api.listener.CompleteListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Uploads the local pictures of a banquet's picture list, one after the other, each to the remote
 * path given for it in "selected_urls" (in the order the local pictures appear in
 * "banquet_image_urls"). Then it broadcasts "net.briverix.android.banquet.upload.image.success"
 * with the finished list of image paths, the descriptions, the cover and the type it was given.
 */
public class UploadingImageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<String> selectedUrls = intent.getStringArrayListExtra("selected_urls");
        ArrayList<Serializable> images = (ArrayList<Serializable>) intent.getSerializableExtra("banquet_image_urls");
        ArrayList<SimpleImage> localImages = new ArrayList<SimpleImage>();
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (Serializable image : images) {
            if (image instanceof SimpleImage) {
                // localImages.size() counts the local pictures seen so far, so it picks the
                // matching remote path. With [String, SimpleImage, SimpleImage], selectedUrls 0
                // and 1 fill slots 1 and 2 of imageUrls, which keeps the list order.
                imageUrls.add(selectedUrls.get(localImages.size()));
                localImages.add((SimpleImage) image);
            } else {
                // Every other entry is cast to String as an existing path, and the marker is
                // removed: "a_mobileFeastThumbnail.jpg" becomes "a.jpg".
                imageUrls.add(((String) image).replace("_mobileFeastThumbnail", ""));
            }
        }
        Intent result = new Intent("net.briverix.android.banquet.upload.image.success");
        result.putExtra("banquet_id", intent.getIntExtra("banquet_id", 0));
        result.putExtra("banquet_images", imageUrls);
        result.putExtra("banquet_image_descriptions", intent.getStringArrayListExtra("banquet_image_descriptions"));
        result.putExtra("banquet_cover_image", intent.getIntExtra("banquet_cover_image", 0));
        result.putExtra("type", intent.getIntExtra("type", 0));
        upload(localImages, selectedUrls, 0, result, startId);
        return START_NOT_STICKY;
    }

    private void upload(final ArrayList<SimpleImage> localImages, final ArrayList<String> remoteUrls,
                        final int index, final Intent result, final int startId) {
        // With no local pictures this holds already at index 0, so the broadcast goes out at once
        // without any upload.
        if (index >= localImages.size()) {
            sendBroadcast(result);
            // stopSelf(startId) does nothing if a newer start command has arrived, so that newer
            // start's chain keeps the service alive.
            stopSelf(startId);
            return;
        }
        new UpyunUploadTask(localImages.get(index).data, remoteUrls.get(index), null, new CompleteListener() {
            @Override
            public void result(boolean isComplete, String message, String error) {
                if (isComplete) {
                    upload(localImages, remoteUrls, index + 1, result, startId);
                } else {
                    Toast.makeText(UploadingImageService.this, R.string.error_upload, Toast.LENGTH_SHORT).show();
                    stopSelf(startId);
                }
            }
        }).execute();
    }
}
