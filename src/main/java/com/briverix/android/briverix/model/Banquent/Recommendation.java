/*
 * Wraps the recommendation page response, whose item holds the feast list.
 */
package com.briverix.android.briverix.model.Banquent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

//推荐页面 feast列表内容
public class Recommendation implements Serializable{
    @SerializedName("item") private ReCommendItem data;

    public ReCommendItem getData() {
        // Lazily creates and stores an empty item, so getData never returns null.
        if(data == null){
            data = new ReCommendItem();
        }
        return data;
    }

    public class ReCommendItem implements Serializable{
        @SerializedName("feasts") private ArrayList<Banquent> banquents;

        public ReCommendItem() {
        }

        public ArrayList<Banquent> getBanquents() {
            // Uses the same pattern: a missing feasts key becomes a stored empty list, so
            // getData().getBanquents() always yields a list.
            if(banquents == null){
                banquents = new ArrayList<>();
            }
            return banquents;
        }
    }
}
