/* Stand-in for Crashlytics, the crash-report service (not served by any reachable registry): it reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
