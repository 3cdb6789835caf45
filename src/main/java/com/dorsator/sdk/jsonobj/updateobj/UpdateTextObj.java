/*
 * Holds the update prompt's text strings, keyed hint, download, ok, later and ignore.
 */
package com.dorsator.sdk.jsonobj.updateobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class UpdateTextObj {

    @JsonNode(key = "hint")
    public String hint;

    @JsonNode(key = "download")
    public String download;

    @JsonNode(key = "ok")
    public String ok;

    @JsonNode(key = "later")
    public String later;

    @JsonNode(key = "ignore")
    public String ignore;


}
