/*
 * Groups the config payload's settings: four boolean flags plus one nested object per section,
 * each field bound through a JsonNode key. GBConfigObj carries it as its data field.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigData {

    @JsonNode(key = "debug")
    public boolean debug;

    @JsonNode(key = "autoRegister")
    public boolean autoRegister;

    @JsonNode(key = "hidePayPage")
    public boolean hidePayPage;

    @JsonNode(key = "isHorizontal")
    public boolean isHorizontal;

    @JsonNode(key = "view")
    public GBConfigViewObj view;

    @JsonNode(key = "google")
    public GBConfigGoogle google;

    @JsonNode(key = "facebook")
    public GBConfigFacebook facebook;

    @JsonNode(key = "share")
    public GBConfigShare share;

    @JsonNode(key = "AdWords")
    public GBConfigAdWords AdWords;

    @JsonNode(key = "GA")
    public GBConfigGA GA;

    @JsonNode(key = "fortumo")
    public GBConfigFortumo fortumo;

    @JsonNode(key = "tyrantdb")
    public GBConfigTyrantdb tyrantdb;

    /**
     * The key is the capitalised AppsFlyer while the field is appsFlyer; the key string in the
     * annotation, not the field name, records the JSON name.
     */
    @JsonNode(key = "AppsFlyer")
    public GBConfigAppsFlyer appsFlyer;

    @JsonNode(key = "upay")
    public GBConfigUPay upay;

    /**
     * Key wx is bound to the field named wechat.
     */
    @JsonNode(key = "wx")
    public GBConfigWechat wechat;

}
