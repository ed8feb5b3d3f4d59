// Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry serves. It only lets
// APP.onCreate run: the kits handed in start nothing and nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
