// Stand-in for the Facebook SDK (a sign-in, share and ad service this machine cannot reach and whose
// SDK cannot go on Maven's class path). Only the members the SDK calls.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** Hands each result to the handler registered for its request code; other codes are not handled. */
    class Registry implements CallbackManager {
        public interface Handler {
            void handle(int resultCode, Intent data);
        }

        private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();

        public void register(int requestCode, Handler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Handler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.handle(resultCode, data);
            return true;
        }
    }
}
