/*
 * Collects InvoiceData objects during a SAX parse. startDocument creates the result list.
 * startElement opens a new InvoiceData at each invoice tag and clears the text buffer at every
 * start tag. characters buffers text only while an invoice is open. endElement passes the buffered
 * text to the setter that matches the closing tag; at the invoice end tag it adds the object to
 * the list and closes it. getInvoices returns the list as filled so far, and it is null before
 * startDocument runs.
 */
package com.welberia.twinvoice;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("UnnecessaryReturnStatement")
public class InvoiceXMLHandler extends DefaultHandler {
    private static final String MONTHS = "months";
    private static final String INVOICESTR = "invoice";
    private static final String VERYSPECPRIZE = "veryspec_prize";
    private static final String SPECPRIZE = "spec_prize";
    private static final String FIRSTPRIZE = "first_prize";
    private static final String ADDITIONALPRIZE = "additional_prize";

    private InvoiceData invoice;
    private StringBuilder textContent = new StringBuilder(); //對應XML的標籤內容
    private List<InvoiceData> invoices;

    List<InvoiceData> getInvoices() {
        return invoices;
    }

    @Override
    public void startDocument() {
        // 解析文件開始就實體化List<InvoiceData>
        invoices = new ArrayList<>();
    }

    @Override
    public void characters(char[] ch, int start, int length) { //在讀取開始標籤後，就開始讀取標籤內容
        if (invoice != null) {
            textContent.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attr) { //開始讀元素開始標籤
        // Because the buffer is cleared at every start tag, a leaf element's text is whatever
        // arrived after its own start tag; for example, <spec_prize>123</spec_prize> leaves "123".
        if (INVOICESTR.equals(localName)) {
            invoice = new InvoiceData();
        }
        // 清空字串建構器內容
        textContent.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {  //結束元素結束標籤
        // 取出標籤的文字內容
        String text = textContent.toString();
        // The first switch turns the tag name into a key and the second acts on that key; -1 marks
        // an unlisted tag and returns without any change.
        int nCaseKey=-1;
        switch (localName) {

            case MONTHS:
                nCaseKey = 0;
                break;
            case VERYSPECPRIZE:
                nCaseKey = 1;
                break;
            case SPECPRIZE:
                nCaseKey = 2;
                break;
            case FIRSTPRIZE:
                nCaseKey = 3;
                break;
            case ADDITIONALPRIZE:
                nCaseKey = 4;
                break;
            case INVOICESTR:
                nCaseKey = 5;
                break;

        }
        switch (nCaseKey) {
            case 0:
                invoice.setMonths(text);
                break;
            case 1:
                invoice.setVerySpecPrize(text);
                break;
            case 2:
                invoice.setSpecPrize(text);
                break;
            case 3:
                invoice.setFirstPrize(text);
                break;
            case 4:
                invoice.setAdditionalPrize(text);
                break;
            case 5:
                // The object is added once and then released, so no text is buffered again until
                // the next invoice start tag.
                if (invoice != null) {
                    invoices.add(invoice);
                    invoice = null;
                }
                break;
            case -1: //other elements are ignored
                return;
            default:
                break;
        }
    }

}
