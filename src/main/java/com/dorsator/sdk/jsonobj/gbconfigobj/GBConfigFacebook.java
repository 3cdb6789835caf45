/*
 * Holds the Facebook section of the config: an app id, a fan page, and URL strings for the invite
 * button, app link and preview image.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigFacebook {

    @JsonNode(key = "appId")
    public String appId;

    @JsonNode(key = "fansPage")
    public String fansPage;

    @JsonNode(key = "inviteButtonUrl")
    public String inviteButtonUrl;

    @JsonNode(key = "appLinkUrl")
    public String appLinkUrl;

    @JsonNode(key = "previewImageUrl")
    public String previewImageUrl;

}
