// Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves. Crashes
// are not reported anywhere; the app's own ClarizenErrorActivity shows them.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
