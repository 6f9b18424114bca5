// Stand-in for the ad service SDK (com.facebook.ads), which is not rebuilt here: it sends nothing
// anywhere and answers every request with a plain placeholder ad.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
