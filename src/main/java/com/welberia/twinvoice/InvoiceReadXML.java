/*
 * Parses an invoice XML source with a SAX reader and returns the list of InvoiceData that
 * InvoiceXMLHandler collects. The handler is attached as the content handler before parse, and the
 * list is read from it once parsing returns.
 */
package com.welberia.twinvoice;

import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class InvoiceReadXML {
    static List<InvoiceData> readXml(InputSource src) throws Exception {
        // Namespace-aware, so that the parser reports the localName that InvoiceXMLHandler matches.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader xmlreader = factory.newSAXParser().getXMLReader();
        // External general and parameter entities are switched off, so the reader does not load
        // outside content while parsing.
        try {
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // parser does not support turning these features off
        }
        InvoiceXMLHandler xmlhandler = new InvoiceXMLHandler();
        xmlreader.setContentHandler(xmlhandler);
        xmlreader.parse(src);
        return xmlhandler.getInvoices();
    }
}
