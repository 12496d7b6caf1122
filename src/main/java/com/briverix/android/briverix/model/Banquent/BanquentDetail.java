/*
 * Holds one banquet's detail as read from JSON through Gson's SerializedName keys: schedule dates,
 * guest limits, texts, images, menus and per-date SKUs. Several getters turn a missing number into
 * 0 or a missing description into an empty string, so callers can show them without null checks.
 * getBookingSkus keeps the SKUs whose status maps to Selling and orders them by their yyyy-MM-dd
 * date through sortSkus and parseDate. parseDate falls back to the detail's own deadline when a
 * date fails to parse.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class BanquentDetail implements Serializable, Cloneable {
    @SerializedName("deadline")
    private Date deadLine;

    @SerializedName("lowerLimit")
    private Integer lowerLimit;

    @SerializedName("upperLimit")
    private Integer upperLimit;

    @SerializedName("description")
    private String desc;

    @SerializedName("feature")
    private String characteristic;

    @SerializedName("requirement")
    private String requirement;

    @SerializedName("orderCount")
    private Integer orderCount;

    @SerializedName("images")
    private ArrayList<Images> images;

    @SerializedName("menu")
    private ArrayList<BanquentMenu> menus;

    @SerializedName("skus")
    private ArrayList<BanquetSku> skus;

    @SerializedName("startTime")
    private Date time;

    @SerializedName("endTime")
    private Date endTime;

    @SerializedName("status")
    private String status;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(Date deadLine) {
        this.deadLine = deadLine;
    }

    /**
     * A missing lowerLimit reads as 0, so JSON with only upperLimit set yields a range of 0 to
     * upperLimit.
     */
    public Integer getLowerLimit() {
        return lowerLimit == null ? 0 : lowerLimit;
    }

    public void setLowerLimit(Integer lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public Integer getUpperLimit() {
        return upperLimit == null ? 0 : upperLimit;
    }

    public void setUpperLimit(Integer upperLimit) {
        this.upperLimit = upperLimit;
    }

    /**
     * Returns an empty string instead of null, so the result can be shown or measured directly.
     */
    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    /**
     * A missing orderCount reads as 0, the same rule the SKU getter uses.
     */
    public Integer getOrderCount() {
        return orderCount == null ? 0 : orderCount;
    }

    public void setOrderCount(Integer orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * Builds a new list of each image's url, in image order. A null images field is first replaced
     * by an empty list and stored, so afterwards getImages returns that same stored list.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (images == null) {
            images = new ArrayList<Images>();
        }

        for (Images image : images) {
            imageUrls.add(image.getUrl());
        }
        return imageUrls;
    }

    /**
     * When images is null this returns a fresh empty list that is not stored, so adding to it does
     * not change this detail; use setImages to attach a list.
     */
    public ArrayList<Images> getImages() {
        return images == null ? new ArrayList<Images>() : images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    /**
     * Empties the stored list in place, so any list reference obtained earlier from getImages, and
     * a clone made by clone(), sees the images gone too.
     */
    public void clearImages() {
        if (images != null) {
            images.clear();
        }
    }

    /**
     * Same walk as getImageUrls, and it likewise stores an empty list when images is null; entries
     * are null where an image has no description.
     */
    public ArrayList<String> getImageDescriptions() {
        ArrayList<String> imageDescriptions = new ArrayList<String>();
        if (images == null) {
            images = new ArrayList<Images>();
        }

        for (Images image : images) {
            imageDescriptions.add(image.getDescription());
        }
        return imageDescriptions;
    }

    public void setImageDescriptions(ArrayList<String> imageDescriptions) {
    }

    public ArrayList<BanquentMenu> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<BanquentMenu> menus) {
        this.menus = menus;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the raw list, which is null when the JSON had no skus; getBookingSkus is the
     * null-tolerant, filtered view.
     */
    public ArrayList<BanquetSku> getSkus() {
        return skus;
    }

    /**
     * The returned list is new, but its elements are the same SKU objects held in skus; null or
     * empty skus gives an empty list.
     */
    public ArrayList<BanquetSku> getBookingSkus() {
        ArrayList<BanquetSku> bookingSkus = new ArrayList<>();
        if (skus != null && !skus.isEmpty()) {
            for (BanquetSku sku : skus) {
                if (BanquentStatus.fromString(sku.getStatus()) == BanquentStatus.Selling) {
                    bookingSkus.add(sku);
                }
            }
            sortSkus(bookingSkus);
        }
        return bookingSkus;
    }

    public void setSkus(ArrayList<BanquetSku> skus) {
        this.skus = skus;
    }

    /**
     * Sorts the given list in place, ascending by each SKU's date parsed as yyyy-MM-dd; the sort
     * is stable, so SKUs on the same day keep their order. The class name is written in full
     * because this package declares its own Collections class, which would otherwise be picked
     * instead of java.util.Collections.
     */
    public void sortSkus(ArrayList<BanquetSku> sortSkus) {
        java.util.Collections.sort(sortSkus, new Comparator<BanquetSku>() {
            @Override
            public int compare(BanquetSku o1, BanquetSku o2) {
                return Long.compare(parseDate(o1.getDate()).getTime(), parseDate(o2.getDate()).getTime());
            }
        });
    }

    /**
     * Object.clone makes a shallow copy: the clone shares the images, menus and skus lists and the
     * Date objects with the original, so clearImages on either one empties both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static class Images implements Serializable {
        @SerializedName("url")
        private String url;

        @SerializedName("description")
        private String description;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Renders url and description as a JSON object. If description is null, the exception is
         * caught and the object holds only url.
         */
        public String toString() {
            JsonObject jsonObject = new JsonObject();
            try {
                jsonObject.addProperty("url", url);
                jsonObject.addProperty("description", new String(description.getBytes(), "utf-8"));
            } catch (Throwable e) {
            }
            return jsonObject.toString();
        }
    }

    /**
     * One bookable date of the banquet, with its time window, count and booked orderCount.
     */
    public class BanquetSku implements Serializable {
        @SerializedName("ID")
        private Integer skuId;
        @SerializedName("date")
        private String date; // JSON格式："yyyy-MM-dd"
        @SerializedName("deadline")
        private Date deadline;
        @SerializedName("lowerTime")
        private String lowerTime;
        @SerializedName("upperTime")
        private String upperTime;
        @SerializedName("count")
        private Integer count;
        @SerializedName("orderCount")
        private Integer orderCount;
        @SerializedName("status")
        private String status;

        public Integer getSkuId() {
            return skuId;
        }

        public void setSkuId(Integer skuId) {
            this.skuId = skuId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public Date getDeadline() {
            return deadline;
        }

        public void setDeadline(Date deadline) {
            this.deadline = deadline;
        }

        public String getLowerTime() {
            return lowerTime;
        }

        public void setLowerTime(String lowerTime) {
            this.lowerTime = lowerTime;
        }

        public String getUpperTime() {
            return upperTime;
        }

        public void setUpperTime(String upperTime) {
            this.upperTime = upperTime;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        /**
         * Only orderCount defaults to 0; count has no default and can be null.
         */
        public Integer getOrderCount() {
            return orderCount == null ? 0 : orderCount;
        }

        public void setOrderCount(Integer orderCount) {
            this.orderCount = orderCount;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Writes only ID, date, lowerTime, upperTime and count, in that order. The first null
         * among date, lowerTime and upperTime throws inside the try, so the later properties are
         * left out; for example, a null lowerTime gives an object with only ID and date.
         */
        public String toString() {
            JsonObject jsonObject = new JsonObject();
            try {
                jsonObject.addProperty("ID", skuId);
                jsonObject.addProperty("date", new String(date.getBytes(), "utf-8"));
                jsonObject.addProperty("lowerTime", new String(lowerTime.getBytes(), "utf-8"));
                jsonObject.addProperty("upperTime", new String(upperTime.getBytes(), "utf-8"));
                jsonObject.addProperty("count", count);
            } catch (Throwable e) {
            }
            return jsonObject.toString();
        }
    }

    /**
     * Inverse of parseDate. A new formatter is made on each call because SimpleDateFormat
     * instances are not thread-safe; it uses the default time zone and locale.
     */
    public String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Parses a yyyy-MM-dd string to midnight of that day in the default time zone. On
     * ParseException it prints the trace and returns getDeadLine() instead, so sortSkus places a
     * SKU whose date cannot be parsed at the deadline's instant.
     */
    public Date parseDate(String date) {
        Date result;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            result = getDeadLine();
            e.printStackTrace();
        }
        return result;
    }
}
