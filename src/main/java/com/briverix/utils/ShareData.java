/*
 * Holds a share's link, title, description and image bytes in package-private fields that other
 * classes of the package read directly.
 */
package com.briverix.utils;

/**
 * What one share hands to a channel.
 */
class ShareData {
    String url;
    String title;
    String description;
    byte[] imageData;

    ShareData(String url, String title, String description, byte[] imageData) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.imageData = imageData;
    }
}
