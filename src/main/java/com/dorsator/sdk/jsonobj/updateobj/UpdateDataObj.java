/*
 * Describes an available update: app id, version, download address and force flag, all as strings,
 * plus the UpdateTextObj texts under key text.
 */
package com.dorsator.sdk.jsonobj.updateobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class UpdateDataObj {

    @JsonNode(key = "appId")
    public String appId;

    @JsonNode(key = "version")
    public String version;

    @JsonNode(key = "download")
    public String download;

    @JsonNode(key = "force")
    public String force;

    @JsonNode(key = "text")
    public UpdateTextObj textObj;
}
