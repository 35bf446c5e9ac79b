/* Stand-in for Google Play services' ConnectionResult (not served by any reachable registry). */
package com.google.android.gms.common;

public class ConnectionResult {
}
