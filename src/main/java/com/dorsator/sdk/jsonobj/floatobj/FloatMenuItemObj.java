package com.dorsator.sdk.jsonobj.floatobj;

import com.dorsator.sdk.jsonobj.JsonNode;

/**
 * time is the item's update time in epoch seconds, as text; read is kept by FloatView.
 */
public class FloatMenuItemObj {
    @JsonNode(key = "key")
    public String key;
    @JsonNode(key = "icon")
    public String icon = "";
    @JsonNode(key = "href")
    public String href;
    @JsonNode(key = "time")
    public String time = "";
    public boolean read;
}
