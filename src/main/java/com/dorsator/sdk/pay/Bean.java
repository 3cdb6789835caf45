package com.dorsator.sdk.pay;

/**
 * One row of ListViewAdapter: a product name, its value text and its product id.
 */
public class Bean {
    private String name;
    private String value;
    private String pkid;

    public Bean(String name, String value, String pkid) {
        this.name = name;
        this.value = value;
        this.pkid = pkid;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getPkid() {
        return pkid;
    }
}
