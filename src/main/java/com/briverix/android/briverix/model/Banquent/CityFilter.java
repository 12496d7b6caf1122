/*
 * Models one search filter offered for a city, together with the user's selections across all
 * filter kinds. Gson fills key, values and options from JSON, and key is mapped through
 * FilterStatus to one of five kinds or to noStatus. The five selection fields carry no
 * SerializedName. They are changed through their setters, copied between instances with
 * setFilterValue, reset with clearSelections and counted with getFilterCount.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CityFilter implements Serializable {
    @SerializedName("key")
    private String key;

    @SerializedName("values")
    private String values;

    @SerializedName("options")
    private ArrayList<FilterOption> options;

    /**
     * fromString and toString invert each other for the five filter kinds; for example, "cbdID"
     * maps to cbd, and cbd prints back as "cbdID". Null and any other string become noStatus.
     */
    public enum FilterStatus implements Serializable {
        feastType, number, time, cbd, placeType, noStatus;

        public static FilterStatus fromString(String status) {
            FilterStatus filterStatus;
            if (status == null) {
                filterStatus = noStatus;
            } else {
                switch (status) {
                    case "typeID":
                        filterStatus = feastType;
                        break;
                    case "number":
                        filterStatus = number;
                        break;
                    case "time":
                        filterStatus = time;
                        break;
                    case "cbdID":
                        filterStatus = cbd;
                        break;
                    case "placeTypeID":
                        filterStatus = placeType;
                        break;
                    default:
                        filterStatus = noStatus;
                        break;
                }
            }
            return filterStatus;
        }

        @Override
        public String toString() {
            String status = null;

            // noStatus matches no case, so its toString returns null, and string concatenation
            // prints it as "null"; name() still gives the constant's name.
            switch (this) {
                case feastType:
                    status = "typeID";
                    break;
                case number:
                    status = "number";
                    break;
                case time:
                    status = "time";
                    break;
                case cbd:
                    status = "cbdID";
                    break;
                case placeType:
                    status = "placeTypeID";
                    break;
            }

            return status;
        }
    }

    /**
     * One selection per FilterStatus kind other than noStatus. Null and empty both mean the kind
     * is not selected, as isEmpty treats them alike.
     */
    private String typeId;
    private String number;
    private String time;
    private String cbdId;
    private String placeTypeId;

    public String getKey() {
        return key;
    }

    /**
     * Maps key to its kind again on every call; nothing is cached.
     */
    public FilterStatus getKeyStatus() {
        return FilterStatus.fromString(key);
    }

    public String getValues() {
        return values;
    }

    public ArrayList<FilterOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "CityFilter{"
                + "key='" + key + '\''
                + ", values='" + values + '\''
                + ", options=" + options
                + '}';
    }

    /**
     * A key/value pair listed under options; code in this document only reads and prints it.
     */
    public class FilterOption implements Serializable {
        @SerializedName("key")
        private String key;

        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "FilterOption{"
                    + "key='" + key + '\''
                    + ", value='" + value + '\''
                    + '}';
        }
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlaceTypeId() {
        return placeTypeId;
    }

    public void setPlaceTypeId(String placeTypeId) {
        this.placeTypeId = placeTypeId;
    }

    public String getCbdId() {
        return cbdId;
    }

    public void setCbdId(String cbdId) {
        this.cbdId = cbdId;
    }

    /**
     * Sets all five selections to null, after which getFilterCount returns 0.
     */
    public void clearSelections() {
        setTypeId(null);
        setNumber(null);
        setTime(null);
        setCbdId(null);
        setPlaceTypeId(null);
    }

    /**
     * Copies all five selections from value, nulls included, so a kind that is unselected in value
     * is cleared here as well. A null value leaves this filter unchanged, and key, values and
     * options are never copied.
     */
    public void setFilterValue(CityFilter value) {
        if (value != null) {
            setTypeId(value.getTypeId());
            setNumber(value.getNumber());
            setTime(value.getTime());
            setCbdId(value.getCbdId());
            setPlaceTypeId(value.getPlaceTypeId());
        }
    }

    /**
     * Counts the non-empty selections, giving 0 to 5. For example, typeId "3", time "" and the
     * rest null gives 1.
     */
    public int getFilterCount() {
        int count = 0;
        if (!isEmpty(typeId)) {
            count++;
        }
        if (!isEmpty(number)) {
            count++;
        }
        if (!isEmpty(time)) {
            count++;
        }
        if (!isEmpty(cbdId)) {
            count++;
        }
        if (!isEmpty(placeTypeId)) {
            count++;
        }
        return count;
    }

    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
