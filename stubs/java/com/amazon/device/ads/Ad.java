// Stand-in for the Amazon Mobile Ads ad base type: the ad object the listener callbacks receive.
package com.amazon.device.ads;

public abstract class Ad {
}
