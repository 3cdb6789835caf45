/*
 * Holds eight stats codes as string constants, ranging from app states such as launch, wakeup and
 * exit to actions such as play and like.
 */
package com.dorsator.sdk;

/**
 * SDKStats: code provided for stats
 * <p>
 */
public class SDKStats {
    public static final String LAUNCH = "launch";
    public static final String READY = "ready";
    public static final String WAKE_UP = "wakeup";
    public static final String HANG_UP = "hangup";
    public static final String EXIT = "exit";
    public static final String PLAY = "play";
    public static final String OBB_DOWNLOAD = "obbDownload";
    public static final String LIKE = "like";
}
