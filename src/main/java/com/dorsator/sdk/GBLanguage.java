/*
 * Holds seven language code strings as public constants; the two Chinese codes carry a lowercase
 * region suffix and the others are two letters.
 */
package com.dorsator.sdk;

/**
 * GBLanguage: supported language codes
 * <p>
 */
public class GBLanguage {
    public static final String ZH_CN = "zh-cn";
    public static final String ZH_HK = "zh-hk";
    public static final String EN = "en";
    public static final String JA = "ja";
    public static final String TH = "th";
    public static final String VI = "vi";
    public static final String ID = "id";
}
