/*
 * Update check response: status, code and message, the UpdateDataObj payload under data, and an
 * extra comment string.
 */
package com.dorsator.sdk.jsonobj.updateobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class UpdateObj {

    @JsonNode(key = "status")
    public boolean status;

    @JsonNode(key = "code")
    public String code;

    @JsonNode(key = "message")
    public String message;

    @JsonNode(key = "data")
    public UpdateDataObj data;

    @JsonNode(key = "comment")
    public String comment;

}
