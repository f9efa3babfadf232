// Stand-in for the device-id (MSA/miit mdid) SDK; a real game build gets this class from that SDK.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    /** Set once InitEntry has run. */
    public static boolean initialized;

    public static void InitEntry(Context context) {
        // Only records the call; the real InitEntry starts the SDK.
        initialized = true;
    }
}
