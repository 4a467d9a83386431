// Stand-in for Google Play services' com.google.android.gms.common.api.Api: names an API that a
// GoogleApiClient is built with, with options of type O.
package com.google.android.gms.common.api;

public final class Api<O> {
}
