/*
 * Each Split method runs the whole XML text through a fresh Android pull parser. It copies the
 * attributes or element text of the tags it knows into a new holder object and returns that
 * object, passing over other tags. Missing attributes and elements leave the holder's "" defaults,
 * while malformed XML throws from the parser.
 */
package com.lannonex.logisticsdk.cbm;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the XML answers of a fingerprint RD service: the device info, the service info and the
 * PID data of a capture.
 */
public class SplitXML {

    private XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    private String attribute(XmlPullParser parser, String name) {
        // getAttributeValue gives null for a missing attribute; mapping it to "" keeps the holders
        // free of null.
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    public DeviceInfo SplitDeviceInfo(Context context, String xml) throws Exception {
        DeviceInfo deviceInfo = new DeviceInfo();
        XmlPullParser parser = parser(xml);
        // The loop runs to the end of the document, so if several DeviceInfo elements appear, the
        // last one's attributes win.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "DeviceInfo".equals(parser.getName())) {
                deviceInfo.dpId = attribute(parser, "dpId");
                deviceInfo.rdsId = attribute(parser, "rdsId");
                deviceInfo.rdsVer = attribute(parser, "rdsVer");
                deviceInfo.dc = attribute(parser, "dc");
                deviceInfo.mi = attribute(parser, "mi");
                deviceInfo.mc = attribute(parser, "mc");
            }
        }
        return deviceInfo;
    }

    public RDServiceInfo SplitRDServiceInfo(String xml) throws Exception {
        RDServiceInfo rdServiceInfo = new RDServiceInfo();
        XmlPullParser parser = parser(xml);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "RDService".equals(parser.getName())) {
                rdServiceInfo.status = attribute(parser, "status");
            }
        }
        return rdServiceInfo;
    }

    public CaptureResponse SplitCaptureResponse(String xml) throws Exception {
        CaptureResponse captureResponse = new CaptureResponse();
        XmlPullParser parser = parser(xml);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("Skey".equals(tag)) {
                // ci must be read before nextText, because nextText moves the parser past the
                // start tag to its END_TAG, where the attributes are no longer available.
                captureResponse.ci = attribute(parser, "ci");
                captureResponse.sessionKey = parser.nextText().trim();
            } else if ("Hmac".equals(tag)) {
                captureResponse.hmac = parser.nextText().trim();
            } else if ("Data".equals(tag)) {
                // nextText leaves the parser on the END_TAG, so the loop's next() resumes after
                // the element; trim drops whitespace around the text.
                captureResponse.Piddata = parser.nextText().trim();
            }
        }
        return captureResponse;
    }
}
