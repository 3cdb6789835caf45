package com.dorsator.sdk.jsonobj.floatobj;

import com.dorsator.sdk.jsonobj.JsonNode;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigViewObj;

import java.util.ArrayList;

/**
 * The float menu's platform config: whether the button shows, the web dialog margins, the menu
 * items and the tips.
 */
public class FloatConfigObj {
    @JsonNode(key = "status")
    public boolean status;
    @JsonNode(key = "code")
    public String code;
    @JsonNode(key = "message")
    public String message;
    @JsonNode(key = "data")
    public Data data;

    public static class Data {
        @JsonNode(key = "show")
        public boolean show;
        @JsonNode(key = "view")
        public GBConfigViewObj view;
        @JsonNode(key = "menu")
        public ArrayList<FloatMenuItemObj> menu = new ArrayList<FloatMenuItemObj>();
        @JsonNode(key = "tips")
        public ArrayList<FloatTipObj> floatTipObjs = new ArrayList<FloatTipObj>();
    }
}
