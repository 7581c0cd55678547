/*
 * Application class with shared helpers that InvoicePrizeActivity and FCMMessagingService reach by
 * casting getApplication() to MyApp. It provides a debug flag, a short language code, a
 * URL-encoded user string built from package, version and device, an adaptive banner size, and a
 * network check. gDebug is final and false, so isDebug returns false and the extra logging in
 * these methods does not run.
 */
package com.welberia.twinvoice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdSize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

//Declare below code in manifest, .
//<application android:name=".MyApp"
public class MyApp extends MultiDexApplication {

    private static final String TAG = MyApp.class.getName();
    private final Boolean gDebug = false;


    public Boolean isDebug() {
        return gDebug;
    }

    public String rtnLanguage(){
        String sLang;
        String sTemp;
        if( gDebug ) {
            Log.d(TAG,"rtnLanguage:toString:"+ Locale.getDefault().toString());
            Log.d(TAG,"rtnLanguage:getDisplayLanguage:"+Locale.getDefault().getDisplayLanguage());
            Log.d(TAG,"rtnLanguage:getISO3Language:"+Locale.getDefault().getISO3Language());
            Log.d(TAG,"rtnLanguage:getLanguage:"+Locale.getDefault().getLanguage());
            Log.d(TAG,"rtnLanguage:getISO3Country:"+Locale.getDefault().getISO3Country());
            Log.d(TAG,"rtnLanguage:getCountry:"+Locale.getDefault().getCountry());
            Log.d(TAG,"rtnLanguage:SIMPLIFIED_CHINESE:"+ Locale.SIMPLIFIED_CHINESE.toString());
        }

        // Examples: "zh_TW#Hant" ends in "Hant" and gives "tw"; "zh_CN#Hans" gives "cn"; "zh_CN"
        // equals the string form of Locale.SIMPLIFIED_CHINESE and gives "cn". Any other Chinese
        // form without "#", such as "zh_HK", gives "tw", and "en_US" gives "en".
        sTemp = Locale.getDefault().toString();
        if( sTemp.contains("zh") ){ //Chinese
        if( sTemp.contains("#") ){ //Format like zh_CN#Hans or zh_TW#Hant
            if( sTemp.substring(sTemp.length()-4).toLowerCase().equals( "hant")){
            sLang = "tw";
        }else{
            sLang = "cn";
        }
        }else{ //Format like zh_CN or zh_TW
            if( !sTemp.equals( Locale.SIMPLIFIED_CHINESE.toString())){
                sLang = "tw";
            }else{
                sLang = "cn";
            }
        }
        }else{ //Other languages, e.g. en_US
            // Non-Chinese locales keep only their first two characters, lowercased.
            sLang = sTemp.toLowerCase().substring(0,2);
        }

        if( gDebug )Log.d(TAG,"rtnLanguage:sLang:"+sLang);

        return sLang;
    }

    /*
     * Returns the URL-encoded user string <PackageName>:FCM:<Version>:<Device>,
     * or "FCM" if encoding fails.
     */
    public String rtnUserName() {
        String sUserName = getPackageName() + ":FCM:"+
            rtnVersionName() + ":" +
            rtnDeviceName();
        String sUserName_encoded;

        try {
            // Example: "PackageName:FCM:(1.2):MAKER M1" becomes
            // "PackageName%3AFCM%3A%281.2%29%3AMAKER+M1". URLEncoder turns colons and brackets
            // into %XX and spaces into '+'.
            sUserName_encoded= URLEncoder.encode(sUserName, "UTF-8");
        }catch(UnsupportedEncodingException e) {
            sUserName_encoded="FCM";
        }
        return sUserName_encoded;
    }

    public AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing pixels by density gives the width in dp, truncated: 1080 px at density 2.625 is
        // 411.4, so 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public String rtnDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. With manufacturer "Maker", model "Maker m1" is simply
        // uppercased to "MAKER M1". Model "m1" instead gets the uppercased manufacturer in front
        // but keeps its own case, giving "MAKER m1".
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever the system reports an active network, without checking whether it
        // is connected.
        return activeNetworkInfo != null;
    }

    public String rtnVersionName(){
        // Falls back to "FCM" if the package lookup throws. Otherwise the result is
        // "(versionName)", for example "(1.2)", with a debug suffix added when gDebug is set.
        String sVersion="FCM";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if( gDebug ){
                sVersion = "("+ pInfo.versionName + ")(D)("+ getString(R.string.screenLayout)+")";
            }else {
                sVersion = "(" + pInfo.versionName + ")";
            }
        } catch( Exception e ) {
            if( gDebug ) Log.d(TAG, "Exception:" + e.toString());
        }
        return sVersion;
    }
}
