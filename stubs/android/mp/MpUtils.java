// Stand-in for the Fortumo SDK (mp.*), a billing service this machine cannot have. Only the members
// the SDK calls.
package mp;

import android.content.Context;

public class MpUtils {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_BILLED = 2;
    public static final int STATUS_FAILED = 3;

    /** What this stand-in's billing answers for a confirmed payment: failed, unless a test sets it. */
    public static int billingStatus = STATUS_FAILED;
    static String broadcastPermission;

    /** Payment status broadcasts go out with this permission. */
    public static void enablePaymentBroadcast(Context context, String permission) {
        broadcastPermission = permission;
    }
}
