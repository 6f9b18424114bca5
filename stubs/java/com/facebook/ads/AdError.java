// Stand-in for the ad service SDK (com.facebook.ads), which is not rebuilt here: it sends nothing
// anywhere and answers every request with a plain placeholder ad.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
