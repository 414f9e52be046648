// Stand-in for the Amazon Mobile Ads load error: carries the reason a load failed.
package com.amazon.device.ads;

public class AdError {
    /**
     * The message is dropped here; Amazon's AdError returns it from getMessage.
     */
    public AdError(String message) {
    }
}
