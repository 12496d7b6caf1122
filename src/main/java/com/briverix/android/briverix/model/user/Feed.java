/*
 * Gson model of one feed entry, holding an ID, text, an author, a creation time and attached
 * entities, where the only entity is a banquet. getUser, getEntities and Entities.getBanquent
 * never return null. Each one replaces a missing value with a new empty object and stores it, so
 * later calls return that same instance.
 */
package com.briverix.android.briverix.model.user;

import com.google.gson.annotations.SerializedName;
import com.briverix.android.briverix.model.Banquent.Banquent;

import java.io.Serializable;
import java.util.Date;

public class Feed implements Serializable {

    @SerializedName(value = "ID")
    private Integer         id;

    @SerializedName("text")
    private String          text;

    @SerializedName("user")
    private User       user;

    /**
     * Gson parses "createdAt" into a Date using its configured date format.
     */
    @SerializedName("createdAt")
    private Date    createdTime;

    @SerializedName(value = "entities")
    private Entities entities;

    public Integer getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        // The placeholder is stored in the field, so changes a caller makes to it stay with this
        // Feed.
        if (user == null)   {
            user = new User();
        }
        return user;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Entities getEntities() {
        if (entities == null)   {
            entities = new Entities();
        }
        return entities;
    }

    public class Entities implements Serializable {

        @SerializedName(value = "feast")
        private Banquent banquent;


        public Banquent getBanquent() {
            // Uses the same lazy default as the outer getters; the new Banquent is kept for later
            // calls.
            if (banquent == null)   {
                banquent = new Banquent();
            }
            return banquent;
        }

    }

}
