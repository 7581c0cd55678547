// Stand-in for the vision library's Detector (play-services-vision), whose decoders are a module
// of Google Play services and do not run here: only the members that the app calls.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items of type T in camera frames and hands each frame's findings to its processor.
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Looks for items in one NV21 frame; the key of each item is its index. */
    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    /** Called by CameraSource for each preview frame. */
    void receiveFrame(byte[] nv21, int width, int height) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(nv21, width, height)));
        }
    }

    /** Releases the processor, which gets no frames after this. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
