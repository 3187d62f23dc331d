// Stand-in for the AdMob SDK's com.google.ads.Ad: no ad network is available here.
package com.google.ads;

/**
 * An ad that reports to an {@link AdListener}.
 */
public interface Ad {
}
