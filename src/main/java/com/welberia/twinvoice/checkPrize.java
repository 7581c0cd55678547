/*
 * Turns one scanned number into a prize message by comparing it with the list given to
 * setInvoiceArray, and plays or clears the matching vibration and blink. The lookups rely on the
 * list's layout: entries 0 and 1 are matched as whole numbers, entries 2 to 4 by their trailing
 * digits, and other entries by plain membership. For that reason setInvoiceArray must be called
 * with at least five entries before withPrize. One alpha animation is built in the constructor and
 * shared by winEffect and clearEffect.
 */
package com.welberia.twinvoice;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.ArrayList;

class checkPrize {
    private Activity mActivity;
    private ArrayList<String> invoiceNumbersArr;
    private Animation anim;

    checkPrize(Activity activity) {
        mActivity = activity;

        //Animation
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(6);
    }

    void setInvoiceArray(ArrayList<String> invoiceNumbersArray) {
        invoiceNumbersArr = invoiceNumbersArray;
    }

    /**
     * Returns the NO_RPIZE text unless a rule matches, and only lengths 3 and 8 are checked. Rules
     * are tried in order and the first match wins.
     */
    String withPrize(String invoiceNum) {
        String mPrizeMessage = mActivity.getResources().getString(R.string.NO_RPIZE);
        Log.d("checkPrize","invoiceNum: "+invoiceNum);
        // A three-character number is tried against a listed entry first, then the last three
        // digits of entries 2 to 4, then the last three of entry 1 and of entry 0, which give the
        // MAYBE_ messages.
        if (invoiceNum.length() == 3) {  //六獎加開部份
            if (invoiceNumbersArr.contains(invoiceNum)) {
                mPrizeMessage = mActivity.getResources().getString(R.string.SIXTHADD_PRIZE);
            } else if (match2nd26thPrize(3, invoiceNum)) {
                mPrizeMessage = mActivity.getResources().getString(R.string.SIXTH_OR_ABOVE_PRIZE);
            } else if (invoiceNum.contains(invoiceNumbersArr.get(1).substring(5))) {
                mPrizeMessage = mActivity.getResources().getString(R.string.MAYBE_SPECIAL_PRIZE);
            } else if (invoiceNum.contains(invoiceNumbersArr.get(0).substring(5))) {
                mPrizeMessage = mActivity.getResources().getString(R.string.MAYBE_VERYSPECIAL_PRIZE);
            }
        } else if (invoiceNum.length() == 8) { //除6獎加開外
            if (invoiceNumbersArr.get(0).equals(invoiceNum)) {//特別獎
                mPrizeMessage = mActivity.getResources().getString(R.string.VERYSPECIAL_PRIZE);
            }else if (invoiceNumbersArr.get(1).equals(invoiceNum)) {//特獎
                mPrizeMessage = mActivity.getResources().getString(R.string.SPECIAL_PRIZE);
            } else if (invoiceNumbersArr.contains(invoiceNum.substring(5))) {//六獎
                mPrizeMessage = mActivity.getResources().getString(R.string.SIXTHADD_PRIZE);
            } else if (invoiceNumbersArr.contains(invoiceNum)) {//頭獎
                mPrizeMessage = mActivity.getResources().getString(R.string.FIRST_PRIZE);
            } else if (match2nd26thPrize(7, invoiceNum.substring(1))) {
                mPrizeMessage = mActivity.getResources().getString(R.string.SECOND_PRIZE);
            } else if (match2nd26thPrize(6, invoiceNum.substring(2))) {
                mPrizeMessage = mActivity.getResources().getString(R.string.THIRD_PRIZE);
            } else if (match2nd26thPrize(5, invoiceNum.substring(3))) {
                mPrizeMessage = mActivity.getResources().getString(R.string.FOURTH_PRIZE);
            } else if (match2nd26thPrize(4, invoiceNum.substring(4))) {
                mPrizeMessage = mActivity.getResources().getString(R.string.FIFTH_PRIZE);
            } else if (match2nd26thPrize(3, invoiceNum.substring(5))) {
                mPrizeMessage = mActivity.getResources().getString(R.string.SIXTH_PRIZE);
            }
        }

        return mPrizeMessage;
    }

    /**
     * Cuts the last nType characters from entries 2, 3 and 4 and tests the given string against
     * them. All three cuts use entry 2's length, so the entries are expected to be the same
     * length.
     */
    private Boolean match2nd26thPrize(int nType, String invoiceNum) {
        ArrayList<String> arrPrize = new ArrayList<>();
        int nLength = invoiceNumbersArr.get(2).length();
        arrPrize.add((invoiceNumbersArr.get(2)).substring(nLength - nType, nLength));
        arrPrize.add((invoiceNumbersArr.get(3)).substring(nLength - nType, nLength));
        arrPrize.add((invoiceNumbersArr.get(4)).substring(nLength - nType, nLength));

        return arrPrize.contains(invoiceNum);
    }

    void winEffect(Boolean bWin, TextView textView) {
        if (bWin) {
            Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if(v.hasVibrator()){//使用者設備具有震動器
                // Vibrates for 800 ms, using VibrationEffect from API 26 and the older call below
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(800, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(800);  //震動800ms
                }

            }
            textView.setBackgroundColor(mActivity.getResources().getColor(R.color.colorMatchWinBG));
            textView.startAnimation(anim);
        } else {
            textView.setBackgroundColor(mActivity.getResources().getColor(R.color.colorMatchBG));
            // clearAnimation is called only if the animation has been started at least once.
            if (anim.hasStarted())
                textView.clearAnimation();
        }
    }

    void clearEffect(TextView textView) {
        textView.setBackgroundColor(mActivity.getResources().getColor(R.color.colorMatchBG));
        if (anim.hasStarted())
            textView.clearAnimation();
    }
}
