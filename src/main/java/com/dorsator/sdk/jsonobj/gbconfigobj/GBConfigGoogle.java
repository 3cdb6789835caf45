/*
 * Holds the google section, which has a single base64 string field.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigGoogle {

    @JsonNode(key = "base64")
    public String base64;




}
