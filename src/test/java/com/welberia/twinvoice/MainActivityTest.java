/*
 * Robolectric tests run the real MainActivity on the shipped invoice XML, which has two periods.
 * They cover the spinner contents, checking typed numbers and the result colour, the prize screen
 * started from the intent, and the interstitial request count from the log. They also test
 * checkPrize's levels and the XML parser directly, outside the screen.
 */
package com.welberia.twinvoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs the activity through create, start and resume, and each test method gets its own
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * setText fires the TextWatcher at once, so the result text can be read straight after.
     */
    private String typed(String number) {
        ((EditText) activity.findViewById(R.id.editInvoiceNumber)).setText(number);
        return ((TextView) activity.findViewById(R.id.txtMatch)).getText().toString();
    }

    private int matchColor() {
        // The win and clear effects set a plain colour background, read here as a ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.txtMatch).getBackground()).getColor();
    }

    @Test
    public void listsThePeriodsOfTheShippedXml() {
        Spinner months = activity.findViewById(R.id.spinnerMonths);
        assertEquals(2, months.getCount());
        // The shipped file lists the newer period first, and position 0 is selected at start.
        assertEquals("2026-09/10", months.getItemAtPosition(0));
        assertEquals("2026-07/08", months.getItemAtPosition(1));
        assertEquals(0, months.getSelectedItemPosition());
    }

    @Test
    public void typedNumbersAreCheckedAgainstTheSelectedPeriod() {
        assertEquals(activity.getString(R.string.FIRST_PRIZE), typed("33334444"));
        assertEquals(activity.getColor(R.color.colorMatchWinBG), matchColor());
        assertEquals(activity.getString(R.string.NO_RPIZE), typed("00000000"));
        assertEquals(activity.getColor(R.color.colorMatchBG), matchColor());
        // Four digits is neither 3 nor 8, so the result is cleared to empty.
        assertEquals("", typed("3333"));

        ((Spinner) activity.findViewById(R.id.spinnerMonths)).setSelection(1);
        // The spinner's selection callback is posted to the main looper, so idling runs
        // selectInvoice before the next number is typed.
        shadowOf(activity.getMainLooper()).idle();
        // "456" wins only against the second period's additional numbers.
        assertEquals(activity.getString(R.string.SIXTHADD_PRIZE), typed("456"));
    }

    @Test
    public void prizeTableShowsTheSelectedPeriod() {
        // The flag must be stored before the click, because the prize screen is created with it
        // already set.
        RuntimeEnvironment.getApplication().getSharedPreferences("TWInvoiceSharedPrefs", 0)
                .edit().putBoolean("invoice", true).commit();
        activity.findViewById(R.id.btnPrizeTable).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvoicePrizeActivity.class.getName(), intent.getComponent().getClassName());

        // The intent recorded from the click is passed on, so the prize screen gets the same
        // extras MainActivity put in.
        InvoicePrizeActivity prizes = Robolectric.buildActivity(InvoicePrizeActivity.class, intent).setup().get();
        shadowOf(prizes.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.monthPrompt) + "2026-09/10", prizes.getTitle().toString());
        TableLayout table = prizes.findViewById(R.id.prizeTable);
        // Row 1 holds the very special prize, row 3 the three first prizes joined by newlines, and
        // row 9 the additional prize. Each cell ends with its amount.
        assertEquals(10, table.getChildCount());
        assertEquals("12345678\nNT$10,000,000", cell(table, 1));
        assertEquals("11112222\n33334444\n55556666\nNT$200,000", cell(table, 3));
        assertEquals("789\nNT$200", cell(table, 9));
        AdView banner = (AdView) ((FrameLayout) prizes.findViewById(R.id.ad_view_container)).getChildAt(0);
        // The banner must use the application's ad size.
        assertEquals(((MyApp) prizes.getApplication()).getAdSize(), banner.getAdSize());
    }

    private static String cell(TableLayout table, int row) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void interstitialIsTriedOnEveryThirdOpening() {
        // Four clicks alternate between the prize-table and scan buttons, so both paths count
        // toward the same threshold.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(i % 2 == 0 ? R.id.btnPrizeTable : R.id.btnScan).performClick();
        }
        List<String> counts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(myInterstitalAd.class.getName())) {
            // Only the log lines carrying the request count are kept, cut down to the number after
            // "mRequest: ".
            if (item.msg.contains("mRequest")) counts.add(item.msg.replaceAll(".*mRequest: ", ""));
        }
        // No ad loads here, so at the threshold the count stays and the next opening tries again.
        assertEquals(Arrays.asList("2", "3", "3", "3"), counts);
    }

    @Test
    public void withPrizeGivesEachLevel() {
        checkPrize check = new checkPrize(activity);
        // The order matches toArray: very special, special, three first prizes, and additional
        // "789". The entry "-" never matches a digit string.
        check.setInvoiceArray(new ArrayList<>(Arrays.asList(
                "12345678", "87654321", "11112222", "33334444", "55556666", "789", "-")));
        // Eight-digit cases step down the first prize 11112222 one digit at a time: 01112222
        // matches its last seven digits (second prize), down to 00000222 with only "222" (sixth).
        // Three-digit cases match endings: "444" ends a first prize, "321" the special, "678" the
        // very special, "789" an additional. "12345" has neither length.
        String[][] cases = {
                {"12345678", "VERYSPECIAL_PRIZE"}, {"87654321", "SPECIAL_PRIZE"},
                {"00000789", "SIXTHADD_PRIZE"}, {"55556666", "FIRST_PRIZE"},
                {"01112222", "SECOND_PRIZE"}, {"00112222", "THIRD_PRIZE"}, {"00012222", "FOURTH_PRIZE"},
                {"00002222", "FIFTH_PRIZE"}, {"00000222", "SIXTH_PRIZE"}, {"00000000", "NO_RPIZE"},
                {"789", "SIXTHADD_PRIZE"}, {"444", "SIXTH_OR_ABOVE_PRIZE"}, {"321", "MAYBE_SPECIAL_PRIZE"},
                {"678", "MAYBE_VERYSPECIAL_PRIZE"}, {"000", "NO_RPIZE"}, {"12345", "NO_RPIZE"}};
        for (String[] c : cases) {
            // Each expected resource is looked up by name, and the failure message names the
            // number that broke.
            int id = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            assertEquals(c[0], activity.getString(id), check.withPrize(c[0]));
        }
    }

    @Test
    public void xmlHandlerReadsEveryPeriodInOrder() throws Exception {
        // The title element outside any invoice is ignored. first_prize splits on commas, and the
        // "-" in the additional prizes is kept as its own entry.
        String xml = "<invoices><title>ignored</title>"
                + "<invoice><months>A</months><veryspec_prize>1</veryspec_prize><spec_prize>2</spec_prize>"
                + "<first_prize>3,4,5</first_prize><additional_prize>6,-</additional_prize></invoice>"
                + "<invoice><months>B</months><veryspec_prize>7</veryspec_prize><spec_prize>8</spec_prize>"
                + "<first_prize>9,10,11</first_prize><additional_prize>12</additional_prize></invoice></invoices>";
        List<InvoiceData> invoices = InvoiceReadXML.readXml(new InputSource(new StringReader(xml)));
        assertEquals(2, invoices.size());
        assertEquals("A", invoices.get(0).getMonths());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "-"), invoices.get(0).toArray());
        assertEquals(Arrays.asList("7", "8", "9", "10", "11", "12"), invoices.get(1).toArray());
        assertEquals("B", invoices.get(1).getMonths());
    }
}
