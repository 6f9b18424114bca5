// Stand-in for the ad service SDK (com.facebook.ads), which is not rebuilt here: it sends nothing
// anywhere and answers every request with a plain placeholder ad.
package com.facebook.ads;

/** Any ad that a listener is told about. */
public interface Ad {
}
