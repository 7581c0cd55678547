/*
 * Shows one month's prize numbers as a table and hosts a banner ad plus an optional native ad.
 * onCreate reads the "invoiceNumber" list and the "selectedMonth" text from the launching intent,
 * hands the list to myCheckPrize, and builds the table row by row through prizeAddRow and
 * createTextView. The banner is created in onCreate, loaded through a posted call, and paused,
 * resumed and destroyed along with the activity. The native ad loads only when the shared
 * preference "invoice" is true; the last loaded one stays in nativeAd until it is replaced or the
 * activity is destroyed.
 */
package com.welberia.twinvoice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class InvoicePrizeActivity extends AppCompatActivity {

    private static final String TAG = InvoicePrizeActivity.class.getName();

    private Boolean bDebug;
    private ArrayList<String> curInvoiceNumber;
    private UnifiedNativeAd nativeAd;
    private AdView adView;
    /**
     * Built when the field is initialised, with this activity passed in; it receives the invoice
     * list in onCreate.
     */
    private checkPrize myCheckPrize = new checkPrize(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bDebug = ((MyApp)getApplication()).isDebug();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("TWInvoiceSharedPrefs", Context.MODE_PRIVATE);
        int nColor=Color.BLACK;
        // One array is reused for every row: index 0 colors the class column and index 1 the
        // number column. It is overwritten before each group of rows.
        int[] prizeTextColors={nColor,nColor}; //content color, winning number color

        setContentView(R.layout.activity_invoiceprize);
        Intent intent = getIntent();

        // The list is read by position: 0 is the very special prize, 1 the special prize, 2 to 4
        // the three first-prize numbers, and 5 onward the additional sixth-prize numbers. The get
        // calls below need at least five entries.
        curInvoiceNumber = intent.getStringArrayListExtra("invoiceNumber");
        myCheckPrize.setInvoiceArray(curInvoiceNumber);
        this.setTitle(getResources().getString(R.string.monthPrompt)+ intent.getStringExtra("selectedMonth"));
        TableLayout prizeTable =  findViewById(R.id.prizeTable);
        if( prizeTable != null ) {
            prizeTable.removeAllViews();

            // The header row uses white text on colorMatchBG; the data rows below alternate
            // between WHITE and LTGRAY backgrounds.
            prizeTextColors[0]=Color.WHITE;prizeTextColors[1]=Color.WHITE;
            prizeAddRow(getResources().getString(R.string.lbl_class),getResources().getString(R.string.lbl_winningnumber), prizeTable,prizeTextColors,getResources().getColor(R.color.colorMatchBG));

            prizeTextColors[0]=Color.BLACK;prizeTextColors[1]=Color.BLACK;
            prizeAddRow(getResources().getString(R.string.lbl_vspecprize),String.format(getResources().getString(R.string.val_vspecprize),curInvoiceNumber.get(0)), prizeTable,prizeTextColors,Color.WHITE);
            prizeAddRow(getResources().getString(R.string.lbl_specprize),String.format(getResources().getString(R.string.val_specprize),curInvoiceNumber.get(1)), prizeTable,prizeTextColors,Color.LTGRAY);
            // The three first-prize numbers share one cell, one number per line.
            String strFirstsixth=curInvoiceNumber.get(2)+"\n"+curInvoiceNumber.get(3)+"\n"+curInvoiceNumber.get(4);
            prizeAddRow(getResources().getString(R.string.lbl_1stprize),String.format(getResources().getString(R.string.val_1stprize),strFirstsixth), prizeTable,prizeTextColors,Color.WHITE);

            // The second through sixth prizes show fixed resource text with no number inserted.
            prizeAddRow(getResources().getString(R.string.lbl_2ndprize),getResources().getString(R.string.val_2ndprize), prizeTable,prizeTextColors,Color.LTGRAY);
            prizeAddRow(getResources().getString(R.string.lbl_3rdprize),getResources().getString(R.string.val_3rdprize), prizeTable,prizeTextColors,Color.WHITE);
            prizeAddRow(getResources().getString(R.string.lbl_4thprize),getResources().getString(R.string.val_4thprize), prizeTable,prizeTextColors,Color.LTGRAY);
            prizeAddRow(getResources().getString(R.string.lbl_5thprize),getResources().getString(R.string.val_5thprize), prizeTable,prizeTextColors,Color.WHITE);
            prizeAddRow(getResources().getString(R.string.lbl_6thprize),getResources().getString(R.string.val_6thprize), prizeTable,prizeTextColors,Color.LTGRAY);
            String strAdditionalSixth = rtnAdditionalSixthPrizeString();
            prizeAddRow(getResources().getString(R.string.lbl_add6thprize),String.format(getResources().getString(R.string.val_add6thprize),strAdditionalSixth), prizeTable,prizeTextColors,Color.WHITE);
        }

        //region Banner ads
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.AdMob_unit_ID));

        FrameLayout adBannerContainer = findViewById(R.id.ad_view_container);
        // The container is emptied first, so this AdView is the only child in it.
        adBannerContainer.removeAllViews();
        adBannerContainer.addView(adView);
        // Loading is posted to the container's queue, so it runs after onCreate returns and the
        // AdView has been attached.
        adBannerContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
        //endregion Banner ads

        boolean nativeAdsFunc = sharedPref.getBoolean("invoice",false);
        if( bDebug )Log.d(TAG, "nativeAdsSP:bInvoice:"+nativeAdsFunc);
        // The native ad is opt-in: the "invoice" preference defaults to false, so the ad is
        // skipped unless that key was set to true.
        if(nativeAdsFunc) {
            loadNativeAd();
        }
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder()
            .build();
        // The adaptive size depends on the screen width (see MyApp.getAdSize) and must be set
        // before loadAd.
        AdSize adSize = ((MyApp)getApplication()).getAdSize();
        if( bDebug ) Log.d(TAG, "AdMob-adSize:"+adSize);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.AdMob_Native_ID));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Any previous ad is destroyed before the reference is replaced, so only the
                // latest ad is held, and onDestroy releases that one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                FrameLayout frameLayout =
                    findViewById(R.id.nativeAd_view_container);
                // The view is inflated with no parent and is placed into the container only after
                // its fields have been filled.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.ads_native_invoice_layout, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }

        });

        // Video assets in native ads start with the sound off.
        VideoOptions videoOptions = new VideoOptions.Builder()
            .setStartMuted(true)
            .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build();

        builder.withNativeAdOptions(adOptions);


        // The listener only logs, so a failed load leaves the container as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if( bDebug ) Log.d(TAG, "nativeAds:onAdFailedToLoad:"+errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if( bDebug ) Log.d(TAG, "nativeAds:onAdLoaded");
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each asset view is registered first. Then each one is hidden when the ad lacks that asset,
     * or filled and shown when the ad has it. setNativeAd comes last, after every view has been
     * registered and filled.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Unlike the other assets, the headline view is filled only when it exists, and it is
        // never set back to visible here.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }


    private String rtnAdditionalSixthPrizeString() {

        String strReturn;
        // Example: entries from index 5 of ["123", "-", "456"] give "123\n" + "" + "456\n", which
        // is trimmed to "123\n456". With five or fewer entries the loop does not run and the
        // result is empty.
        int nSize = curInvoiceNumber.size();
        StringBuilder strBuilder = new StringBuilder();
        for(int nIndex=5;nIndex<nSize;nIndex++ ){//entries from index 5 on are the additional sixth prize numbers
            strBuilder.append(rtnNonDashString(curInvoiceNumber.get(nIndex)));
        }
        strReturn=strBuilder.toString();
        strReturn = strReturn.trim();
        return strReturn;
    }

    private String rtnNonDashString(String strTemp){
        // A "-" entry is dropped; every other entry is followed by a newline.
        return strTemp.equals("-")?"":strTemp+"\n";
    }

    /**
     * Builds one table cell. nSize is in pixels, matching the pixel values that getDimension
     * returns, and a weight of 1.0 makes the cells in a row share its width equally. In the
     * parameter list the right padding comes before the left, while setPadding takes left first.
     */
    private TextView createTextView (String strText, int nSize, int nColorText, int nGravity,int nColorBG,int nPaddingR,int nPaddingL) {
        TextView textView = new TextView(InvoicePrizeActivity.this);
        int nTablePadding=(int) getResources().getDimension(R.dimen.prizeTablePadding);
        textView.setText(strText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,nSize);
        textView.setGravity(nGravity);
        textView.setTextColor(nColorText);
        textView.setPadding(nPaddingL,0,nPaddingR,0);
        textView.setBackgroundColor(nColorBG);
        TableRow.LayoutParams paramsExample = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1.0f );

        // The table padding is applied as top and bottom margin, with a one-pixel gap on the
        // right.
        paramsExample.setMargins(0, nTablePadding, 1, nTablePadding);
        textView.setLayoutParams(paramsExample);
        return textView;
    }

    /**
     * Appends one two-cell row; both cells are centered, have no padding, and are painted with the
     * row's background color.
     */
    private void prizeAddRow(String strCol1, String strCol2, TableLayout prizeTable,int[] nTextColors,int nRowBackColor) {
        int nInfoSize=(int) getResources().getDimension(R.dimen.prizeInfoFontSize);
        int nGravity=Gravity.CENTER;
        int nPadding=0;

        TableRow tableRow = new TableRow(this);
        TableRow.LayoutParams paramsExample = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        //region <TableRow>
        tableRow.setBackgroundColor(nRowBackColor);
        tableRow.setLayoutParams(paramsExample);
        tableRow.addView(createTextView (strCol1, nInfoSize, nTextColors[0], nGravity,nRowBackColor,nPadding,nPadding));
        tableRow.addView(createTextView (strCol2, nInfoSize, nTextColors[1], nGravity,nRowBackColor,nPadding,nPadding));
        prizeTable.addView(tableRow);

        //endregion <TableRow>
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the banner and the native ad release their resources along with the
        // activity.
        if( adView != null ) {
            adView.destroy();
            if( bDebug ) Log.d(TAG, "AdMob:destroy");
        }
        if( nativeAd != null ) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the banner is paused while the activity is out of the foreground; onResume
        // resumes it.
        if( adView != null ) {
            adView.pause();
            if( bDebug ) Log.d(TAG, "AdMob:pause");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( adView != null ) {
            adView.resume();
            if( bDebug ) Log.d(TAG, "AdMob:resume");
        }
    }
}
