package com.dorsator.sdk.jsonobj.accountobj;

import com.dorsator.sdk.jsonobj.JsonNode;

/**
 * Answer of the auto login request; data holds the account made or found for this device.
 */
public class AutoLoginObj {
    @JsonNode(key = "status")
    public boolean status;
    @JsonNode(key = "code")
    public String code;
    @JsonNode(key = "message")
    public String message;
    @JsonNode(key = "data")
    public Data data;

    public static class Data {
        @JsonNode(key = "uid")
        public int uid;
        @JsonNode(key = "username")
        public String username;
        @JsonNode(key = "token")
        public String token;
    }
}
