package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.util.functional.ImageUrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A banquet. typeId 1 is an adventure (group) banquet, 2 an exclusive one. The schedule, limits,
 * texts, menus and images live in the BanquentDetail under "detail"; the members of the same name
 * here read and write that detail. The cover is the image whose url equals surfaceImageUrl.
 */
public class Banquent implements Serializable, Cloneable {

    @SerializedName("ID")
    private Integer identifier;

    @SerializedName("typeID")
    private Integer typeId;

    @SerializedName("title")
    private String title;

    @SerializedName("imageUrl")
    private String surfaceImageUrl;

    @SerializedName("price")
    private Float price;

    @SerializedName("originalPrice")
    private Integer originalPrice;

    @SerializedName("sellerStatus")
    private String sellerBanquetStatus;

    @SerializedName("isFavorited")
    private Boolean isFavorited;

    @SerializedName("favoriteCount")
    private Integer favoriteCount;

    @SerializedName("master")
    private Master master;

    @SerializedName("site")
    private Site site;

    @SerializedName("detail")
    private BanquentDetail detail;

    public Integer getIdentifier() {
        return identifier;
    }

    /**
     * Reads 0 when absent.
     */
    public Integer getTypeId() {
        return typeId == null ? 0 : typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The cover image resolved through ImageUrlUtil; "" when there is none.
     */
    public String getSurfaceImageUrl() {
        return (surfaceImageUrl != null && !surfaceImageUrl.equals("") ?
                ImageUrlUtil.imageUrl(surfaceImageUrl) : "");
    }

    /**
     * The price shown to guests: per person for type 1, per table for type 2. Reads 0 when absent.
     */
    public Float getPrice() {
        return price == null ? 0f : price;
    }

    /**
     * The price the seller set while editing. Reads 0 when absent.
     */
    public Integer getOriginalPrice() {
        return originalPrice == null ? 0 : originalPrice;
    }

    public void setOriginalPrice(Integer originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * The seller-side status string, one of NewBanquetStatus's.
     */
    public String getSellerBanquetStatus() {
        return sellerBanquetStatus;
    }

    /**
     * An absent "isFavorited" reads as false.
     */
    public boolean getIsFavorited() {
        return isFavorited == null ? false : isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }

    public int getFavoriteCount() {
        return favoriteCount == null ? 0 : favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public Master getMaster() {
        return master;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    /**
     * Creates and stores an empty detail when none was read, so this never returns null.
     */
    public BanquentDetail getDetail() {
        if (detail == null) {
            detail = new BanquentDetail();
        }
        return detail;
    }

    /**
     * The guest-side status string of the detail, for BanquentStatus.fromString.
     */
    public String getStatus() {
        return getDetail().getStatus();
    }

    public Date getTime() {
        return getDetail().getTime();
    }

    public void setTime(Date time) {
        getDetail().setTime(time);
    }

    public Date getEndTime() {
        return getDetail().getEndTime();
    }

    public void setEndTime(Date endTime) {
        getDetail().setEndTime(endTime);
    }

    public Date getDeadLine() {
        return getDetail().getDeadLine();
    }

    public void setDeadLine(Date deadLine) {
        getDetail().setDeadLine(deadLine);
    }

    public String getDesc() {
        return getDetail().getDesc();
    }

    public void setDesc(String desc) {
        getDetail().setDesc(desc);
    }

    public String getCharacteristic() {
        return getDetail().getCharacteristic();
    }

    public void setCharacteristic(String characteristic) {
        getDetail().setCharacteristic(characteristic);
    }

    public String getRequirement() {
        return getDetail().getRequirement();
    }

    public void setRequirement(String requirement) {
        getDetail().setRequirement(requirement);
    }

    public Integer getUpperLimit() {
        return getDetail().getUpperLimit();
    }

    public void setUpperLimit(Integer upperLimit) {
        getDetail().setUpperLimit(upperLimit);
    }

    public void setLowerLimit(Integer lowerLimit) {
        getDetail().setLowerLimit(lowerLimit);
    }

    /**
     * May return null, as BanquentDetail.getMenus does.
     */
    public ArrayList<BanquentMenu> getMenus() {
        return getDetail().getMenus();
    }

    public void setMenus(ArrayList<BanquentMenu> menus) {
        getDetail().setMenus(menus);
    }

    /**
     * The menu with one entry per category, in the order the categories first appear; dishes of a
     * category listed more than once are joined. Always a new list of new entries, so editing it
     * leaves the banquet unchanged until setMenus.
     */
    public ArrayList<BanquentMenu> getFormedMenu() {
        ArrayList<BanquentMenu> formedMenu = new ArrayList<BanquentMenu>();
        ArrayList<BanquentMenu> menus = getDetail().getMenus();
        if (menus != null) {
            for (BanquentMenu menu : menus) {
                BanquentMenu category = null;
                for (BanquentMenu formed : formedMenu) {
                    if (formed.getCategoryID().equals(menu.getCategoryID())) {
                        category = formed;
                        break;
                    }
                }
                if (category == null) {
                    formedMenu.add(new BanquentMenu(menu.getCategoryID(), menu.getCategoryName(),
                            new ArrayList<String>(menu.getDishes())));
                } else {
                    category.getDishes().addAll(menu.getDishes());
                }
            }
        }
        return formedMenu;
    }

    /**
     * The image urls as stored, in order.
     */
    public ArrayList<String> getImageUrls() {
        return getDetail().getImageUrls();
    }

    /**
     * A new list lined up by index with getImageUrls.
     */
    public ArrayList<String> getImageDescriptions() {
        return getDetail().getImageDescriptions();
    }

    public int getImageCount() {
        return getDetail().getImages().size();
    }

    /**
     * Replaces the images with urls, in that order, each taking the description at its index in
     * descriptions (none when the list is null or shorter).
     */
    public void addImageUrls(ArrayList<String> urls, ArrayList<String> descriptions) {
        ArrayList<BanquentDetail.Images> images = new ArrayList<BanquentDetail.Images>();
        for (int i = 0; i < urls.size(); i++) {
            BanquentDetail.Images image = new BanquentDetail.Images();
            image.setUrl(urls.get(i));
            if (descriptions != null && i < descriptions.size()) {
                image.setDescription(descriptions.get(i));
            }
            images.add(image);
        }
        getDetail().setImages(images);
    }

    /**
     * Gives image i the description at index i. Images beyond the list keep theirs; a null list
     * changes nothing.
     */
    public void setImageDescriptions(ArrayList<String> descriptions) {
        if (descriptions == null) {
            return;
        }
        ArrayList<BanquentDetail.Images> images = getDetail().getImages();
        for (int i = 0; i < images.size() && i < descriptions.size(); i++) {
            images.get(i).setDescription(descriptions.get(i));
        }
    }

    /**
     * Like setImageDescriptions, then any image still without a description gets "", so every
     * image carries one when the banquet is saved. descriptions may be null.
     */
    public void completeImageDescription(ArrayList<String> descriptions) {
        setImageDescriptions(descriptions);
        for (BanquentDetail.Images image : getDetail().getImages()) {
            if (image.getDescription() == null) {
                image.setDescription("");
            }
        }
    }

    /**
     * Makes image position the cover. A position outside the images changes nothing.
     */
    public void setCoverImageByPosition(int position) {
        ArrayList<BanquentDetail.Images> images = getDetail().getImages();
        if (position >= 0 && position < images.size()) {
            surfaceImageUrl = images.get(position).getUrl();
        }
    }

    /**
     * The position of the cover among the images, 0 when the cover is not one of them.
     */
    public int getCoverIndex() {
        int index = getDetail().getImageUrls().indexOf(surfaceImageUrl);
        return index == -1 ? 0 : index;
    }

    /**
     * The number of required steps an adventure banquet still lacks: images, title, description,
     * menu, capacity (lower and upper limit and price) and date (start and end time).
     */
    public int getUnCompleteAdventureBansInfoCount() {
        int count = countUnCompleteTexts();
        BanquentDetail detail = getDetail();
        if (detail.getLowerLimit() == 0 || detail.getUpperLimit() == 0 || getOriginalPrice() == 0) {
            count++;
        }
        if (detail.getTime() == null || detail.getEndTime() == null) {
            count++;
        }
        return count;
    }

    /**
     * The number of required steps an exclusive banquet still lacks: images, title, description,
     * menu, capacity (table price and count) and date (at least one SKU).
     */
    public int getUnCompleteExclusiveBansInfoCount() {
        int count = countUnCompleteTexts();
        BanquentDetail detail = getDetail();
        if (getOriginalPrice() == 0 || detail.getUpperLimit() == 0) {
            count++;
        }
        if (detail.getSkus() == null || detail.getSkus().isEmpty()) {
            count++;
        }
        return count;
    }

    private int countUnCompleteTexts() {
        int count = 0;
        if (getImageCount() == 0) {
            count++;
        }
        if (title == null || title.equals("")) {
            count++;
        }
        if (getDesc().equals("")) {
            count++;
        }
        if (getMenus() == null || getMenus().isEmpty()) {
            count++;
        }
        return count;
    }

    /**
     * A copy with its own detail: dates, image entries and the menu and SKU lists are copied, so
     * changing the copy's schedule or images leaves this banquet as it is. Master and Site are
     * shared.
     */
    @Override
    public Banquent clone() {
        try {
            Banquent banquent = (Banquent) super.clone();
            if (detail != null) {
                BanquentDetail detailCopy = (BanquentDetail) detail.clone();
                detailCopy.setTime(copyDate(detail.getTime()));
                detailCopy.setEndTime(copyDate(detail.getEndTime()));
                detailCopy.setDeadLine(copyDate(detail.getDeadLine()));
                ArrayList<BanquentDetail.Images> images = new ArrayList<BanquentDetail.Images>();
                for (BanquentDetail.Images image : detail.getImages()) {
                    BanquentDetail.Images imageCopy = new BanquentDetail.Images();
                    imageCopy.setUrl(image.getUrl());
                    imageCopy.setDescription(image.getDescription());
                    images.add(imageCopy);
                }
                detailCopy.setImages(images);
                if (detail.getMenus() != null) {
                    detailCopy.setMenus(new ArrayList<BanquentMenu>(detail.getMenus()));
                }
                if (detail.getSkus() != null) {
                    detailCopy.setSkus(new ArrayList<BanquentDetail.BanquetSku>(detail.getSkus()));
                }
                banquent.detail = detailCopy;
            }
            return banquent;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static Date copyDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }
}
