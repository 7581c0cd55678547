/*
 * Builds the start screen from the bundled invoice XML: the parsed periods fill the spinner, and
 * the chosen one becomes curInvoice, whose numbers are pushed into myCheckPrize. Each spinner
 * selection and each edit of the number field reruns checkNumber, which shows the prize text and
 * switches the win effect on or off. Both buttons ask the interstitial helper for an ad, then
 * start their screen with the current period's numbers and label as extras. onCreate must fill
 * invoices and select position 0 before any listener or button can fire, because checkNumber and
 * openScreen read curInvoice.
 */
package com.welberia.twinvoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.xml.sax.InputSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: lists the draw periods of res/raw/invoice.xml, checks a typed invoice number
 * against the selected one and opens the prize table and the scanner for it.
 */
public class MainActivity extends AppCompatActivity {

    /** An interstitial is tried on every third opening of another screen. */
    private static final int INTERSTITIAL_REQUESTS = 3;

    private List<InvoiceData> invoices;
    private InvoiceData curInvoice;
    private EditText mNumberEt;
    private TextView mMatchTv;
    /**
     * One checker serves the whole screen: selectInvoice loads its numbers, and checkNumber asks
     * it for results.
     */
    private checkPrize myCheckPrize = new checkPrize(this);
    private myInterstitalAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mNumberEt = findViewById(R.id.editInvoiceNumber);
        mMatchTv = findViewById(R.id.txtMatch);
        // The helper gets the threshold here; MainActivityTest reads its logged request count,
        // which goes 2, 3, 3, 3 over four openings when no ad loads.
        mInterstitialAd = new myInterstitalAd(this, INTERSTITIAL_REQUESTS);

        try {
            // readXml returns the periods in document order, so list position equals spinner
            // position. A failure is rethrown unchecked, so the activity fails to start rather
            // than show an empty list.
            invoices = InvoiceReadXML.readXml(new InputSource(getResources().openRawResource(R.raw.invoice)));
        } catch (Exception e) {
            // The XML ships with the app, so a failure here is a broken build.
            throw new RuntimeException(e);
        }
        // The labels are added in the same order as invoices, so the spinner position passed to
        // selectInvoice indexes the matching period.
        ArrayList<String> months = new ArrayList<>();
        for (InvoiceData invoice : invoices) {
            months.add(invoice.getMonths());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner monthSpinner = findViewById(R.id.spinnerMonths);
        monthSpinner.setAdapter(adapter);
        // This runs before any listener is set, so curInvoice is non-null even if a button is
        // pressed first. An XML with no periods makes invoices.get(0) throw here.
        selectInvoice(0);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectInvoice(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so the result updates as each digit is typed or
                // deleted.
                checkNumber();
            }
        });

        findViewById(R.id.btnPrizeTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(InvoicePrizeActivity.class);
            }
        });
        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(ScannedBarcodeActivity.class);
            }
        });
    }

    private void selectInvoice(int position) {
        curInvoice = invoices.get(position);
        // toArray flattens the period into one list: very special, special, each first prize, then
        // each additional prize. For example, A's fields give 1, 2, 3, 4, 5, 6, -.
        myCheckPrize.setInvoiceArray(curInvoice.toArray());
        // This rechecks a number typed before the period changed, so the result shown always
        // matches the selected period.
        checkNumber();
    }

    /**
     * Only the last 3 digits or all 8 can be checked; any other length clears the result.
     */
    private void checkNumber() {
        String invoiceNumber = mNumberEt.getText().toString();
        // For example, "789" or "33334444" is checked, but "3333" leaves the field blank.
        if (invoiceNumber.length() == 3 || invoiceNumber.length() == 8) {
            String result = myCheckPrize.withPrize(invoiceNumber);
            mMatchTv.setText(result);
            // The effect is on whenever the text differs from the no-prize string, so three-digit
            // partial results such as a "maybe" prize also count as a win.
            myCheckPrize.winEffect(!result.equals(getResources().getString(R.string.NO_RPIZE)), mMatchTv);
        } else {
            mMatchTv.setText("");
            myCheckPrize.clearEffect(mMatchTv);
        }
    }

    private void openScreen(Class<?> screen) {
        // The ad request comes before startActivity, once for each opening of either screen.
        mInterstitialAd.showAd();
        Intent intent = new Intent(this, screen);
        // The receiving screens read these keys. The prize screen's title comes from
        // selectedMonth.
        intent.putStringArrayListExtra("invoiceNumber", curInvoice.toArray());
        intent.putExtra("selectedMonth", curInvoice.getMonths());
        startActivity(intent);
    }
}
