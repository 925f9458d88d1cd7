/*
 * Reads a fixed XML file of named boolean features into a list indexed by the feature ids declared
 * in Sapa, and answers lookups by id. initialize opens the file, and parse drives a pull parser
 * through readFeed. readFeed turns each feature element into a Feature via readFeature, maps its
 * name to an id with getIndex and stores it at that slot. It passes over other elements with skip.
 * If the file is missing or malformed, the list stays null and every lookup returns false.
 */
package com.samsung.android.sdk.professionalaudio;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SapaFeature {

    /**
     * Slot i holds the feature whose id is i; slots never filled hold null.
     */
    private Vector<Feature> mList;

    static class Feature {
        final boolean value;
        final String name;

        private Feature(String name, boolean value) {
            this.name = name;
            this.value = value;
        }
    }

    SapaFeature() {
        initialize();
    }

    /**
     * Names must match exactly, case included; any other name maps to slot 0.
     */
    private int getIndex(String featureName) {
        if (featureName.compareTo("support_low_latency") == 0) {
            return Sapa.SUPPORT_LOW_LATENCY;
        } else if (featureName.compareTo("support_mid_latency") == 0) {
            return Sapa.SUPPORT_MID_LATENCY;
        } else if (featureName.compareTo("support_high_latency") == 0) {
            return Sapa.SUPPORT_HIGH_LATENCY;
        } else if (featureName.compareTo("support_capture_device") == 0) {
            return Sapa.SUPPORT_CAPTURE_DEVICE;
        } else if (featureName.compareTo("support_dummy_mode") == 0) {
            return Sapa.SUPPORT_DUMMY;
        } else if (featureName.compareTo("support_playback_device") == 0) {
            return Sapa.SUPPORT_PLAYBACK_DEVICE;
        } else if (featureName.compareTo("support_boost_mode") == 0) {
            return Sapa.SUPPORT_BOOST_MODE;
        } else if (featureName.compareTo("support_samplerate_48000") == 0) {
            return Sapa.SUPPORT_SAMPLE_RATE_48000;
        } else if (featureName.compareTo("support_samplerate_44100") == 0) {
            return Sapa.SUPPORT_SAMPLE_RATE_44100;
        } else if (featureName.compareTo("support_in_out_ports") == 0) {
            return Sapa.SUPPORT_IN_OUT_PORTS;
        } else if (featureName.compareTo("support_idle_power_saving_mode") == 0) {
            return Sapa.SUPPORT_IDLE_POWER_SAVING_MODE;
        } else if (featureName.compareTo("support_internal_client") == 0) {
            return Sapa.SUPPORT_INTERNAL_CLIENT;
        } 
        return Sapa.SUPPORT_RESERVED;
    }

    private static final String ns = null;

    private Vector<Feature> parse(InputStream in)
            throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document itself.
            parser.setInput(in, null);
            // Moves to the root element, which readFeed then requires to be named feed.
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private Feature readFeature(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String name = "";
        String sValue = "";
        parser.require(XmlPullParser.START_TAG, ns, "feature");
        String tag = parser.getName();
        if (tag.equals("feature")) {
            name = parser.getAttributeValue(null, "name");
            sValue = parser.getAttributeValue(null, "value");
            // Moves straight to the end tag, so a feature element must be empty, e.g. <feature
            // name="support_boost_mode" value="true"/>, or the next require fails.
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, "feature");
        // Only the exact text true enables a feature; any other value, such as TRUE, gives false.
        return new Feature(name, sValue.contentEquals("true"));
    }

    private Vector<Feature> readFeed(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        Vector<Feature> feed = new Vector<Feature>(20);
        // Pre-filled with ten nulls so that ids up to 9 are set in place.
        feed.setSize(10);

        parser.require(XmlPullParser.START_TAG, ns, "feed");
        // Ends at the end tag of feed, because readFeature and skip each consume their own
        // element's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("feature")) {
                Feature f = readFeature(parser);
                // A repeated name overwrites the earlier entry, so the last one in the file wins;
                // all unknown names land in slot 0.
                int index = getIndex(f.name);
                try {
                    feed.set(index, f);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // An id past the end of the list, such as 10, 11 or 12 on a ten-entry list,
                    // first grows the list with nulls to hold it.
                    if (index >= feed.size()) {
                        feed.setSize(index + 1);
                        feed.set(index, f);
                    }
                }
            } else {
                skip(parser);
            }
        }
        return feed;
    }

    private void skip(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts open elements. Starting on <a> in <a><b/></a>, the depth goes 1, then 2 at <b>, 1
        // at </b> and 0 at </a>, leaving the parser on the end tag of a.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    void initialize() {
        File featureFile = new File("/etc/sapa_feature.xml");
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(featureFile));
            // Any exception leaves mList unchanged, which is null on first construction, so every
            // lookup then returns false.
            mList = parse(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ids past the end of the list, negative ids and ids with no entry in the file all give false.
     */
    boolean isFeatureEnabled(int featureIndex) {
        if (mList != null) {
            try {
                Feature r = mList.get(featureIndex);
                if (r != null)
                    return r.value;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
        return false;
    }
}
