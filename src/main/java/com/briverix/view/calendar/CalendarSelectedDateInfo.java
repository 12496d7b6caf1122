/*
 * Serializable record for one calendar day: its date, a count, drawing and editing flags, two time
 * strings and a sku with its id. Two instances are equal when year, month and day match, whatever
 * the other fields hold, and hashCode uses those same three fields, so instances work as set or
 * map keys by date.
 */
package com.briverix.view.calendar;

import com.briverix.android.briverix.model.Banquent.BanquentDetail;

import java.io.Serializable;
import java.util.Date;

/**
 * the selected date info
 */
public class CalendarSelectedDateInfo implements Serializable {

    private int year;//年
    private int month;//月
    private int day;//日
    private int count;
    private boolean isDrawCircle;
    private boolean isOpen;
    private boolean hasDraw;
    private boolean isEdit;
    private String upperTime;
    private String lowerTime;
    private BanquentDetail.BanquetSku sku;
    private boolean changeable;

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    private int orderCount;

    public BanquentDetail.BanquetSku getSku() {
        return sku;
    }

    public void setSku(BanquentDetail.BanquetSku sku) {
        this.sku = sku;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    private int skuId;

    public boolean isDrawCircle() {
        return isDrawCircle;
    }

    public void setIsDrawCircle(boolean isDrawCircle) {
        this.isDrawCircle = isDrawCircle;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Flags not given here start false, the strings and sku start null, and orderCount and skuId
     * start at 0.
     */
    public CalendarSelectedDateInfo(int year, int month, int day, int count, boolean isEdit) {
        super();
        this.year = year;
        this.month = month;
        this.day = day;
        this.count = count;
        this.isEdit = isEdit;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isHasDraw() {
        return hasDraw;
    }

    public void setHasDraw(boolean hasDraw) {
        this.hasDraw = hasDraw;
    }

    public String getUpperTime() {
        return upperTime;
    }

    public void setUpperTime(String upperTime) {
        this.upperTime = upperTime;
    }

    public String getLowerTime() {
        return lowerTime;
    }

    public void setLowerTime(String lowerTime) {
        this.lowerTime = lowerTime;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * @return date
     */
    public Date stringToDate() {
        // This Date constructor reads year as years since 1900 and month as zero-based, in the
        // local time zone; year holds the full year, hence the - 1900.
        return new Date(year - 1900, month, day);
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day + "桌数:" + count;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a CalendarSelectedDateInfo, null included, falls to Object.equals
        // and compares unequal.
        if (o instanceof CalendarSelectedDateInfo) {
            return (((CalendarSelectedDateInfo) o).getYear() == this.year) &&
                    (((CalendarSelectedDateInfo) o).getMonth() == this.month) &&
                    (((CalendarSelectedDateInfo) o).getDay() == this.day);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals.
        return (year * 12 + month) * 31 + day;
    }
}
