/*
 * Pay request read by JsonResolver from JSON text. Each String field is filled from the JSON
 * member with the same name, and an absent or null member leaves the field null.
 */
package com.dorsator.sdk.jsonobj;

/**
 * The pay page's request to GBCharge.callLanreVan; method picks the payment flow.
 */
public class LanreVanObj {
    @JsonNode(key = "method")
    public String method;
    @JsonNode(key = "transactionId")
    public String transactionId;
    @JsonNode(key = "customId")
    public String customId;
    @JsonNode(key = "currency")
    public String currency;
    @JsonNode(key = "price")
    public String price;
    @JsonNode(key = "propsName")
    public String propsName;
    @JsonNode(key = "publisher")
    public String publisher;
    @JsonNode(key = "cardNo")
    public String cardNo;
    @JsonNode(key = "serialNo")
    public String serialNo;
    @JsonNode(key = "scheme")
    public String scheme;
}
