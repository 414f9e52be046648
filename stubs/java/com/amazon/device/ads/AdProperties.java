// Stand-in for the Amazon Mobile Ads loaded-ad properties: handed to the loaded callback.
package com.amazon.device.ads;

public class AdProperties {
    AdProperties() {
    }
}
