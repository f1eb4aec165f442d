/*
 * Stand-in for the ksoap2 library, which no registry reachable here serves: only what
 * MigrationActivity calls, written from its callers. See README.md.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes bodyOut as a SOAP 1.1 request and reads an answer's body into bodyIn.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * As ASP.NET services expect: the parameters are in the method's namespace, not unqualified.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        String method = dotNet ? request.getName() : "n0:" + request.getName();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body><").append(method)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);
            xml.append('<').append(request.getPropertyName(i)).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(request.getPropertyName(i)).append('>');
        }
        return xml.append("</").append(method).append("></v:Body></v:Envelope>").toString();
    }

    /**
     * bodyIn becomes the body's first element with its child elements' text as properties, or
     * null for an empty body. A SOAP fault or an answer that is not a SOAP envelope throws.
     */
    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            int event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT
                    && !(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
                event = parser.next();
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("The answer has no SOAP Body");
            }
            bodyIn = null;
            if (parser.nextTag() == XmlPullParser.START_TAG) {
                SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    body.addProperty(parser.getName(), parser.nextText());
                }
                if ("Fault".equals(body.getName())) {
                    throw new IOException("SOAP Fault: " + body.getProperty("faultstring"));
                }
                bodyIn = body;
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
