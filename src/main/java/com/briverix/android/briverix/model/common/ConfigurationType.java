/*
 * Maps each push setting to the key its toString returns, where Follow gives "push.followers",
 * Comment gives "push.comments" and Like gives "push.collections".
 */
package com.briverix.android.briverix.model.common;

public enum ConfigurationType {

    Follow, Comment, Like;

    @Override
    public String toString() {
        // Fallback only, because each of the three constants has its own case below.
        String string="Unexpected";
        switch (this){
            case Follow:
                string="push.followers";
                break;
            case Comment:
                string="push.comments";
                break;
            case Like:
                string="push.collections";
                break;
        }
        return string;
    }
}
