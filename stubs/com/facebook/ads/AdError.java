// Stand-in for the Audience Network ad SDK, which no registry serves: never reported.
package com.facebook.ads;

/**
 * Empty here; the SDK's AdError carries an error code and message.
 */
public class AdError {
}
