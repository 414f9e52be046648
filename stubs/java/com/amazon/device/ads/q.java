// Stand-in for the Amazon Mobile Ads loaded-ad properties (shortened name q): handed to the loaded callback.
package com.amazon.device.ads;

public class q {
    q() {
    }
}
