package com.briverix.entity;

/**
 * What a third-party (quick) login told about the user: name, avatar and the app's user id.
 */
public class AuthorInfo {
    private String userName;
    private String headPath;
    private Integer userId;

    public AuthorInfo(String userName, String headPath, Integer userId) {
        this.userName = userName;
        this.headPath = headPath;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPath() {
        return headPath;
    }

    public Integer getUserId() {
        return userId;
    }
}
