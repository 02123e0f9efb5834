package com.gardavex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One bottom-menu or side-bar entry. The config names its link "action".
 */
public class MenuBean {
    @SerializedName("icon")
    private String mIcon;
    @SerializedName("text")
    private String mText;
    /**
     * Read from the JSON key "action", so renaming this field leaves the config format as it is.
     */
    @SerializedName("action")
    private String mLink;

    public String getIcon() {
        return mIcon;
    }

    public String getText() {
        return mText;
    }

    public String getLink() {
        return mLink;
    }
}
