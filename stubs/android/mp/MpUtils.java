// Stand-in for the Fortumo SDK (mp.*), a billing service this machine cannot have. Only the members
// the SDK calls.
package mp;

import android.content.Context;

public class MpUtils {
    public static void enablePaymentBroadcast(Context context, String permission) {
    }
}
