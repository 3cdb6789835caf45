/*
 * Holds the view section: a skin string, and margin as an ArrayList whose values stay strings.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

import java.util.ArrayList;

public class GBConfigViewObj {

    @JsonNode(key = "skin")
    public String skin;

    @JsonNode(key = "margin")
    public ArrayList<String> margin;

}
