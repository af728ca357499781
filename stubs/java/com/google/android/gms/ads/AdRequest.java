/*
 * Stand-in for Google Play services ads / DFP (com.google.android.gms.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * the error codes of an ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}
