/*
 * Holds one lottery draw parsed from XML: the months label plus the prize numbers as raw strings,
 * with the first and additional prizes each stored as one comma-separated list. InvoiceXMLHandler
 * fills it through the setters, and toArray flattens it into a single list ordered by prize.
 */
package com.welberia.twinvoice;

import java.util.ArrayList;
import java.util.Arrays;

public class InvoiceData {

    private String months;
    private String veryspec_prize;
    private String spec_prize;
    private String first_prize;
    private String additional_prize;

    InvoiceData() {
        // constructor
    }

    String getMonths() {
        return months;
    }

    void setMonths(String months) {
        this.months = months;
    }

    void setVerySpecPrize(String veryspec_prize) {
        this.veryspec_prize = veryspec_prize;
    }

    void setSpecPrize(String spec_prize) {
        this.spec_prize = spec_prize;
    }

    void setFirstPrize(String first_prize) {
        this.first_prize = first_prize;
    }

    void setAdditionalPrize(String additional_prize) {
        this.additional_prize =  additional_prize;
    }

    @Override
    public String toString() {
        return getMonths() + "|"+ getMonths();
    }

    /**
     * The order is very special prize, special prize, each first-prize entry, then each additional
     * entry. For example, first "11,22,33" and additional "44,-" give [vs, s, 11, 22, 33, 44, -].
     * Both list fields must be set before this is called, because split is called on them.
     */
    ArrayList<String> toArray() {
        ArrayList<String> values = new ArrayList<>();
        values.add(veryspec_prize);
        values.add(spec_prize);
        values.addAll(Arrays.asList(first_prize.split(",")));
        values.addAll(Arrays.asList(additional_prize.split(",")));
        return values;
    }
}
