package com.dorsator.sdk.jsonobj.floatobj;

import com.dorsator.sdk.jsonobj.JsonNode;

/**
 * A page the float view opens by itself at time (epoch seconds, as text).
 */
public class FloatTipObj {
    @JsonNode(key = "key")
    public String key;
    @JsonNode(key = "href")
    public String href;
    @JsonNode(key = "time")
    public String time;
    public boolean read;
}
