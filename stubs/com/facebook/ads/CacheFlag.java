// Stand-in for the Audience Network ad SDK, which no registry serves: nothing is cached.
package com.facebook.ads;

/**
 * Only ALL here; the SDK enum also has NONE and others.
 */
public enum CacheFlag {
    ALL
}
