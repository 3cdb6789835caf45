/*
 * Holds the AdWords conversion settings of the config payload; every field carries a JsonNode key,
 * and only isRepeatable is not a string.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigAdWords {
    @JsonNode(key = "conversionId")
    public String conversionId;
    @JsonNode(key = "label")
    public String label;
    @JsonNode(key = "value")
    public String value;
    @JsonNode(key = "isRepeatable")
    public boolean isRepeatable;
}
