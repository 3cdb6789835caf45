// Stand-in for the Facebook SDK (a sign-in, share and ad service this machine cannot reach and whose
// SDK cannot go on Maven's class path). Only the members the SDK calls.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
