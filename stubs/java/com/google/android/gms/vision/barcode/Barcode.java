// Stand-in for the vision library's Barcode (play-services-vision): only the members that the
// app uses.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    /** The text that the code holds. */
    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
