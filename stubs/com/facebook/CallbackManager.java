/*
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here; the real manager handles the results of the requests it
            // registered.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
