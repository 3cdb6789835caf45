package com.dorsator.sdk;

/**
 * Every callback has an empty default, so subclasses override only the ones they need.
 */
public abstract class GBListener {
    public void afterLogin(int statusCode, String uid, String userToken){}

    public void afterLogout() {}

    public void afterCheckUpload(boolean needUpload) {}

    public void afterStats(String result) {}

    public void afterFBLike(String pageUrl, String result) {}

    public void afterFBInvite(String result) {}
}
