// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (never produced here:
// the stand-in GoogleApiClient does not fail to connect).
package com.google.android.gms.common;

public final class ConnectionResult {
}
