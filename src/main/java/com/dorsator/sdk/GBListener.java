/*
 * Base class for SDK callbacks whose six hooks all do nothing by default, so a subclass overrides
 * only the events it needs.
 */
package com.dorsator.sdk;

public abstract class GBListener {
    public void afterLogin(int uid, String username, String token){}

    public void afterLogout() {}

    public void afterCheckUpload(boolean needUpload) {}

    public void afterStats(String result) {}

    public void afterFBLike(String status, String gesture) {}

    public void afterFBInvite(String result) {}
}
