package com.dorsator.sdk.jsonobj.accountobj;

import com.dorsator.sdk.jsonobj.JsonNode;

/**
 * Answer of the stored-token check; a valid token comes back replaced by data.token.
 */
public class TokenCheckingObj {
    @JsonNode(key = "status")
    public boolean status;
    @JsonNode(key = "code")
    public String code;
    @JsonNode(key = "message")
    public String message;
    @JsonNode(key = "data")
    public Data data;

    public static class Data {
        @JsonNode(key = "token")
        public String token;
    }
}
