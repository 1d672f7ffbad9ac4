// Stand-in for the AdMob SDK, which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

/**
 * The real LoadAdError carries a code and a message; this one carries none.
 */
public class LoadAdError {
}
