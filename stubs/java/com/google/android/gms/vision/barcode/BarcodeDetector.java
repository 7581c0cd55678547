// Stand-in for the vision library's BarcodeDetector (play-services-vision), whose decoder is a
// module of Google Play services: this one decodes QR codes with ZXing. Only the members that the
// app calls.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeDetector extends Detector<Barcode> {
    private final int barcodeFormats;

    private BarcodeDetector(int barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    /** Decodes the QR code in the frame's luminance plane, if the formats include QR codes. */
    @Override
    protected SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        if ((barcodeFormats & Barcode.QR_CODE) != 0) {
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false)))).getText();
                barcodes.append(0, new Barcode(text));
            } catch (ReaderException e) {
                // no QR code in this frame
            }
        }
        return barcodes;
    }

    public static class Builder {
        private int barcodeFormats = Barcode.QR_CODE;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int barcodeFormats) {
            this.barcodeFormats = barcodeFormats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(barcodeFormats);
        }
    }
}
