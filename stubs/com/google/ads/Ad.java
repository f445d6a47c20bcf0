// Stand-in for the Google AdMob SDK's Ad: what listeners are told about.
package com.google.ads;

public interface Ad {
}
