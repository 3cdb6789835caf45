/*
 * Holds the share section's single link string, under key link.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigShare {

    @JsonNode(key = "link")
    public String link;

}
