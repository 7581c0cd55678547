/*
 * Scans QR codes from the camera preview, pulls an eight-character number out of each accepted
 * code and shows its prize result. onCreate takes the number list and the month label from the
 * launching intent and hands the list to a checkPrize. onResume builds a fresh detector and camera
 * source, and onPause releases that source, so the two calls must stay paired. Each detection is
 * posted to the UI thread, filtered by checkInvoiceNumber and checked by checkMatch, then answered
 * with a visual effect and an optional beep. A banner ad is placed in its container and loaded on
 * a later UI pass.
 */
package com.welberia.twinvoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.util.ArrayList;

public class ScannedBarcodeActivity extends AppCompatActivity {
    private static final String TAG = ScannedBarcodeActivity.class.getName();
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    private CameraSource cameraSource;
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Raw text of the most recent detected code, overwritten on every detection that reaches the
     * UI thread.
     */
    String intentData = "";
    private TextView mMatchTv;
    private ImageButton mSoundBtn;
    /**
     * Sound toggle flipped by the sound button; while true, each accepted number plays a short
     * tone.
     */
    private Boolean bSound = true;
    private ToneGenerator toneGen1;
    /**
     * Kept so the next onResume can remove the previous callback before adding its own.
     */
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Created during field initialisation; its number list stays null until onCreate calls
     * setInvoiceArray, so no prize lookup may run before that.
     */
    private checkPrize myCheckPrize = new checkPrize(this);
    /**
     * Last accepted number. A detection yielding the same number is dropped, so a code held in
     * front of the camera is handled only once in a row.
     */
    private String curInvoiceNumbers = "";//current scanned invoiceNumbers
    private AdView adView;
    /**
     * Read from the application in onCreate and used only to gate the ad debug logging.
     */
    private Boolean bDebug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bDebug = ((MyApp)getApplication()).isDebug();
        setContentView(R.layout.activity_scan_barcode);
        mMatchTv = findViewById(R.id.txtMatch);
        mSoundBtn = findViewById(R.id.btnSound);
        mSoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the icon to match; the flag is read each time a number
                // is accepted.
                if (bSound) {
                    bSound = false;
                    mSoundBtn.setImageResource(R.drawable.mute);//靜音
                } else {
                    bSound = true;
                    mSoundBtn.setImageResource(R.drawable.sound);//開聲音
                }
            }
        });
        // Created once here, reused for every accepted number and released in onDestroy.
        toneGen1 = new ToneGenerator(AudioManager.STREAM_SYSTEM, 200);
        initViews();

        //AdMob Banner
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.AdMob_unit_ID));
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        // Clears the container first so that this banner is the only view in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // post runs loadBanner on a later pass of the UI message loop instead of during onCreate.
        adContainer.post(
                new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });

        Intent myIntent = getIntent(); // gets the previously created intent
        // The list is handed to checkPrize by reference, and its index order matters there:
        // entries 0 and 1 are compared whole, entries 2 to 4 by their last digits. A missing extra
        // leaves it null.
        ArrayList<String> mInvoiceNumbers = myIntent.getStringArrayListExtra("invoiceNumber");
        myCheckPrize.setInvoiceArray(mInvoiceNumbers);
        //update title
        setTitle(getResources().getString(R.string.monthPrompt) + myIntent.getStringExtra("selectedMonth"));
    }

    private void initViews() {
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
    }

    //load Ad Banner
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = ((MyApp)getApplication()).getAdSize();
        if (bDebug) {
            Log.d(TAG, "AdMob-adSize:" + adSize);
        }
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Shows the checkPrize text and reports a win whenever that text differs from the NO_RPIZE
     * string. Because the test compares text, every other message, MAYBE_SPECIAL_PRIZE and
     * MAYBE_VERYSPECIAL_PRIZE included, counts as a win.
     */
    private Boolean checkMatch(String invoiceNumber) {
        boolean bSuccess;
        String result = myCheckPrize.withPrize(invoiceNumber);

        mMatchTv.setText(result);

        if (result.equals(getResources().getString(R.string.NO_RPIZE))) {
            bSuccess = false;
        } else
            bSuccess = true;
        return bSuccess;
    }

    //handle the result of the camera permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request made in surfaceCreated is handled here. A grant recreates the
        // activity, so onResume builds the detector again and surfaceCreated can now start the
        // camera.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recreate();//restart ScannedBarcodeActivity

            } else {
                //alert dialog to claim camera is not allowed
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.error_title);
                alertDialog.setMessage(getString(R.string.msg_camera_notallowed));
                alertDialog.setIcon(R.drawable.ic_error);
                // Not cancelable, so OK is the only way out, and it closes the activity because
                // scanning needs the camera.
                alertDialog.setCancelable(false);
                //ok button
                alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                //create and show
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }
        }
    }

    /**
     * Runs on every onResume because onPause releases the camera source. It builds a QR-only
     * detector, a source feeding it at a requested 1920x1080 preview with autofocus, the surface
     * callback that starts and stops that source, and the processor that handles results.
     */
    private void initialiseDetectorsAndSources() {

        Toast.makeText(getApplicationContext(), getResources().getText(R.string.barcodeScannerStarted), Toast.LENGTH_SHORT).show();

        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        // The previous resume's callback is replaced, so only the current source is started.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without permission the request is made and the surface stays idle;
                    // onRequestPermissionsResult takes over from there.
                    if (ActivityCompat.checkSelfPermission(ScannedBarcodeActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScannedBarcodeActivity.this, new
                                String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (Exception e) {
                    // Any exception while starting the camera ends in the same blocking dialog
                    // that a denied permission gets.
                    e.printStackTrace();
                    //alert dialog to claim camera is not allowed
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScannedBarcodeActivity.this);
                    alertDialog.setTitle(R.string.error_title);
                    alertDialog.setMessage(getString(R.string.msg_camera_notallowed));
                    alertDialog.setIcon(R.drawable.ic_error);
                    alertDialog.setCancelable(false);
                    //ok button
                    alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    //create and show
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("Debug Surface", "Surface Changed");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only stops the preview when the surface goes away; the source itself is released
                // in onPause.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                Log.d("Debug", "To prevent memory leaks barcode scanner has been stopped");
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.barcodeScannerStoped), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Empty frames are ignored, and when several codes are seen only the first entry
                // of the array is used.
                if (barcodes.size() != 0) {

                    // Detections arrive off the UI thread, so the handling is posted to a view and
                    // runs on the UI thread, where the text views and effects can be updated.
                    txtBarcodeValue.post(new Runnable() {

                        @Override
                        public void run() {
                            intentData = barcodes.valueAt(0).displayValue;
                            String invoiceNumber = checkInvoiceNumber(intentData);
                            // An empty result means the code was rejected or repeated, and the
                            // screen is left unchanged.
                            if (invoiceNumber.length() > 0) {
                                txtBarcodeValue.setText(getResources().getString(R.string.InvoiceNumberPrompt) + " " + invoiceNumber);
                                // Stored before the prize check so that the same number in the
                                // following frames is dropped by checkInvoiceNumber.
                                curInvoiceNumbers = invoiceNumber;
                                Boolean bMatch = checkMatch(invoiceNumber);
                                // A win vibrates and flashes mMatchTv; a miss resets its
                                // background and stops any running flash.
                                myCheckPrize.winEffect(bMatch, mMatchTv);
                                if (bSound) {
                                    toneGen1.startTone(ToneGenerator.TONE_CDMA_MED_L, 50);
                                }
                                Log.d("Debug", invoiceNumber + " length: " + invoiceNumber.length());
                            }
                        }
                    });
                }
            }

            // Accepts a code only if it has a colon, the text before the first colon is exactly 77
            // characters long, it does not start with "**", and characters 2 to 9 differ from
            // curInvoiceNumbers. Those eight characters are returned, otherwise an empty string.
            // For example, a valid code starting "AB12345678" yields "12345678", but yields "" if
            // that was the previous number.
            private String checkInvoiceNumber(String intentData) {
                String invoiceNumber="";
                if (intentData.contains(":")) {
                    String[] aSplitInvoice = intentData.split(":");
                    if (aSplitInvoice[0].length()==77) {
                        Log.d("checkInvoiceNumber", aSplitInvoice[0].length()+" aSplitInvoice[0]: "+ aSplitInvoice[0]);
                        if (!intentData.startsWith("**") && !intentData.substring(2, 10).equals(curInvoiceNumbers))
                            invoiceNumber=intentData.substring(2, 10);
                    } else
                        Log.d("checkInvoiceNumber", aSplitInvoice[0]+" is not valid invoice number");

                } else
                    Log.d("checkInvoiceNumber", "without ':' "+intentData);
                return invoiceNumber;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ToneGenerator holds native audio resources, so it is released once the activity ends.
        toneGen1.release();
        if (adView != null) {
            adView.destroy();
            if (bDebug)
                Log.d(TAG,"AdMob:destroy");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the whole source, camera included; onResume builds a new one, so the released
        // instance is replaced before scanning resumes.
        cameraSource.release();
        if (adView != null) {
            adView.pause();
            if (bDebug)
                Log.d(TAG,"AdMob:pause");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run on each resume, since the new surface callback is what starts the new camera
        // source.
        initialiseDetectorsAndSources();
        if (adView != null) {
            adView.resume();
            if (bDebug)
                Log.d(TAG,"AdMob:resume");
        }

    }
}
