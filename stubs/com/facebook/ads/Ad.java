// Stand-in for the Audience Network ad SDK, which no registry serves: what a listener is told about.
package com.facebook.ads;

/**
 * Empty here, unlike the SDK's Ad, which declares methods such as destroy.
 */
public interface Ad {
}
