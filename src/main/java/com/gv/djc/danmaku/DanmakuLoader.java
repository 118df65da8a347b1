/*
 * Turns the data held by a DanmakuSource into a b.a.a.b.b.a.c_2 collection of items. It reads
 * either a JSON API response, the path a() takes, or an XML stream parsed with SAX. parseJson
 * spreads items over time starting at the source's current time, limits how many fall in one
 * second, and pushes the source's time forward as it goes. parseXml hands the stream to
 * XmlHandler, which builds one item for each "d" element. Both paths cast the inherited field a to
 * DanmakuSource and copy its time into timeOffset before reading, so the source must be set before
 * either is called.
 */
package com.gv.djc.danmaku;

import android.text.TextUtils;

import b.a.a.b.b.f;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DanmakuLoader extends b.a.a.b.c.a_2 {

    static {
        // Set in a static block so it is in place before any XMLReaderFactory.createXMLReader()
        // call in parseXml, which reads this property to choose the xmlpull-based SAX driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    private DanmakuSource source;

    private Random random;

    /**
     * Source time captured at the start of each parse; XmlHandler adds it to every element's own
     * timestamp.
     */
    private long timeOffset;

    /**
     * Exclusive upper bound, in milliseconds, for the random offset added to items after the
     * fifth: nextInt(5000) yields 0 to 4999.
     */
    private static int maxJitter = 5 * 1000;

    /**
     * A one-second slot stops taking items once its counter reaches this value, so at most 14
     * items land in any one slot.
     */
    private static int maxStackPerSecond = 15;

    @Override
    protected b.a.a.b.b.a.c_2 a() {
        return parseJson();
    }

    /**
     * Returns null when no source is set, or when the data object has no data array of its own.
     * Returns an empty collection when the JSON is null or empty, when the response is not a
     * success, or when it has no top-level data object. Otherwise it returns whatever items were
     * added before any ApiException or JSONException, which is only printed.
     */
    protected b.a.a.b.b.a.c_2 parseJson() {
        b.a.a.b.b.a.c_2 result = null;

        if (a == null)
            return null;

        source = (DanmakuSource) a;

        timeOffset = source.getTime();

        String json = source.getJson();
        result = new b.a.a.b.b.a.c_2();
        if (json == null || json.isEmpty())
            return result;
        // Seeded once and reused by later parses on the same loader.
        if (random == null)
            random = new Random(System.currentTimeMillis());

        int n = 0;
        ApiResponse.ResponseHolder holder;
        try {
            holder = ApiResponse.parse(json);
            if (holder.getResponse().isSuccess()) {

                boolean clear = false;

                JSONObject responseJson = holder.getJsonObject();
                if (responseJson.has("data")) {
                    JSONObject data = responseJson.getJSONObject("data");

                    int end = data.isNull("end") ? 0 : data.getInt("end");
                    // A positive end value in the data object triggers result.k() before any item
                    // is added.
                    if (end > 0)
                        result.k();

                    if (data.has("data")) {
                        JSONArray items = data.getJSONArray("data");
                        n = items.length();

                        // Keyed by whole seconds (ms / 1000), counting items placed in each second
                        // during this parse only.
                        Map<Integer, Counter> countsBySecond = new HashMap<Integer, Counter>();
                        JSONObject itemJson = null;
                        for (int i = 0; i < n; i++) {
                            itemJson = items.getJSONObject(i);
                            // Every item is created with type 1, whatever the JSON holds; a null
                            // return skips the entry.
                            b.a.a.b.b.c_2 item = b.a.a.b.c.b_2.a(1, c / (e - 0.6f));
                            if (item == null)
                                continue;

                            // the first 5 items keep the current source time

                            long ms = source.getTime();
                            if (i >= 5) {
                                // randomly give a little jitter, 5 seconds
                                // maximum
                                ms = ms + random.nextInt(maxJitter);
                            }
                            // Finds a second that still has room. Example: with ms 12345 and 14
                            // items already in second 12, the counter goes to 15, ms becomes 14245
                            // and the loop retries second 14. The counter rises even when the slot
                            // is full, and the source's time moves to the new ms, so later items
                            // start from that later time.
                            for (;;) {
                                int time = (int) (ms / 1000);
                                Counter counter = null;
                                if (!countsBySecond.containsKey(time)) {
                                    counter = new Counter();
                                    counter.count = 1;
                                    countsBySecond.put(time, counter);
                                    break;
                                }
                                counter = countsBySecond.get(time);
                                counter.count++;
                                if (counter.count < maxStackPerSecond) {
                                    break;
                                }
                                // move forward to avoid too many items in one second.
                                ms = ms + 10 * 190;
                                source.setTime(ms);
                            }

                            // Null fields fall back to 0 or an empty string; content is
                            // URL-decoded after reading.
                            item.F = itemJson.isNull("end") ? 0 : itemJson.getInt("end");
                            item.k = StringUtils.urlDecode(itemJson.isNull("content") ?
                                    "" : new String(itemJson.getString("content")));
                            item.m = itemJson.isNull("rgb") ? 0 : itemJson.getInt("rgb");
                            item.j = ms;
                            // Chosen from the rgb value: any int above -16777216, such as
                            // 16777215, gives -16777216, and only -16777216 or lower gives -1.
                            item.p = item.m > -0x1000000 ? -0x1000000 : -1;
                            item.r = 25 * (d().d() - 0.6f);
                            // With clear false this is just i.
                            item.y = i + n * (clear == true ? 1 : 0);

                            item.a(b_4);
                            result.a(item);
                        }

                    } else {
                        // A data object without its own data array discards the collection, so
                        // null is returned.
                        result = null;
                    }
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when no source is set or when creating the reader or parsing throws; otherwise
     * it returns XmlHandler's collection, made fresh in startDocument. source.getStream() must be
     * set, for example through DanmakuSource.setStream, before the call.
     */
    protected b.a.a.b.b.a.c_2 parseXml() {
        b.a.a.b.b.a.c_2 result = null;

        if (a == null)
            return null;

        source = (DanmakuSource) a;
        try {
            timeOffset = source.getTime();

            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            XmlHandler xmlHandler = new XmlHandler();
            xmlReader.setContentHandler(xmlHandler);
            xmlReader.parse(new InputSource(source.getStream()));

            result = xmlHandler.getResult();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Mutable count stored in countsBySecond so it can be raised in place without putting it
     * again.
     */
    class Counter {
        public int count;
    }

    /**
     * Builds items from SAX callbacks. startElement creates one for each "d" element whose p
     * attribute has at least four comma-separated values. characters fills its text and, for type
     * 7, decodes extra parameters, and endElement adds the item to result.
     */
    public class XmlHandler extends DefaultHandler {

        private final static String TRUE_STRING = "true";
        public b.a.a.b.b.a.c_2 result = null;
        public b.a.a.b.b.c_2 currentItem = null;
        public boolean finished = false;
        /**
         * Running position given to items, raised once per characters call.
         */
        public int index = 0;

        public b.a.a.b.b.a.c_2 getResult() {
            return result;
        }

        @Override
        public void startDocument() throws SAXException {
            result = new b.a.a.b.b.a.c_2();
        }

        @Override
        public void endDocument() throws SAXException {
            finished = true;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            // Falls back to qName when the parser reports no local name; the match ignores case
            // after lowercasing.
            String name = localName.length() != 0 ? localName : qName;
            name = name.toLowerCase(Locale.getDefault()).trim();
            if (name.equals("d")) {
                String p = attributes.getValue("p");
                String[] values = p == null ? new String[0] : p.split(",");
                if (values.length >= 4) {
                    // p holds time in seconds, type, text size and color. Example:
                    // "12.5,1,25,16777215" gives a time of 12500 plus timeOffset; a time beyond
                    // the source's current time moves the source time to 5000 ms past it.
                    long time = (long) (Float.parseFloat(values[0]) * 1000);
                    time += timeOffset;
                    if (time > source.getTime())
                        source.setTime(5000 + time);
                    int type = Integer.parseInt(values[1]);
                    float textSize = Float.parseFloat(values[2]);
                    // Alpha byte forced to 0xFF: 16777215 becomes -1 as an int and 0 becomes
                    // -16777216, which the p choice below maps to -1.
                    int color = (0xFF << 24) | Integer.parseInt(values[3]);

                    // Unparsable numbers throw NumberFormatException out of the handler; a null
                    // return leaves currentItem null, so characters and endElement skip it.
                    currentItem = b.a.a.b.c.b_2.a(type, c / (e - 0.6f));
                    if (currentItem != null) {
                        currentItem.j = time;
                        currentItem.r = (textSize) * (e - 0.6f);
                        currentItem.m = color;
                        currentItem.p = (currentItem.m > -0x1000000 ? -0x1000000
                                : -1);
                    }
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // An item is added only if its x field is non-null and the closing tag is "d";
            // currentItem is cleared either way, so later text is ignored.
            if (currentItem != null) {
                if (currentItem.x != null
                        && ((localName.length() != 0 ? localName : qName).equalsIgnoreCase("d"))) {
                    currentItem.a(b_4);
                    result.a(currentItem);
                }
                currentItem = null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (currentItem != null) {
                // Text is unescaped before being passed to b_2.a; if the parser splits one
                // element's text across several calls, each call runs this again.
                b.a.a.b.c.b_2.a(currentItem, unescapeXml(new String(ch, start, length)));
                currentItem.y = index++;
                String trimmedText = currentItem.k.trim();
                // Type 7 items whose text is a JSON array carry extra parameters. An array that
                // fails to parse, or has fewer than five entries, drops the item by nulling
                // currentItem.
                if (currentItem.k() == 7
                        && trimmedText.startsWith("[")
                        && trimmedText.endsWith("]")) {

                    String values[] = null;
                    try {
                        JSONArray arr = new JSONArray(trimmedText);
                        values = new String[arr.length()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = arr.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (values == null || values.length < 5) { // 0 1 2 3 4
                        currentItem = null;
                    } else {
                        // Entry layout: 0 and 1 are start x and y, 2 is alpha as "begin-end", and
                        // 3 is alpha duration in seconds. 4 is the text, 5 and 6 are rotations, 7
                        // and 8 are target x and y, 9 is duration, 10 is delay, 11 is a flag and
                        // 14 is a path.
                        currentItem.k = values[4];
                        float beginX = Float.parseFloat(values[0]);
                        float beginY = Float.parseFloat(values[1]);
                        String[] alphas = values[2].split("-");
                        // Example: "1-0.5" gives begin 1 and end 0.5, each multiplied by
                        // b.a.a.b.b.b_2.a; a single value keeps end equal to begin.
                        int beginAlpha = (int) (Float.parseFloat(alphas[0]) * b.a.a.b.b.b_2.a);
                        int endAlpha = beginAlpha;
                        if (alphas.length > 1) {
                            endAlpha = (int) (Float.parseFloat(alphas[1]) * b.a.a.b.b.b_2.a);
                        }
                        long alphaDuration = (long) (Float.parseFloat(values[3]) * 1000);
                        long delay = 0;
                        float rotateY = 0;
                        float rotateZ = 0;
                        if (values.length >= 7) {
                            rotateY = Float.parseFloat(values[5]);
                            rotateZ = Float.parseFloat(values[6]);
                        }
                        // Without entries 7 to 10 the target equals the start point and the
                        // duration equals the alpha duration. Entry 9 is parsed as an int and used
                        // as is, while entry 3 is scaled by 1000.
                        long duration = alphaDuration;
                        float toX = beginX, toY = beginY;
                        if (values.length >= 11) {
                            toX = Float.parseFloat(values[7]);
                            toY = Float.parseFloat(values[8]);
                            if (!"".equals(values[9]))
                                duration = Integer.parseInt(values[9]);
                            if (!"".equals(values[10]))
                                delay = (long) Float.parseFloat(values[10]);
                        }
                        currentItem.x = new f(alphaDuration); // AlphaDuration
                        currentItem.n = rotateY;
                        currentItem.o = rotateZ;

                        b.a.a.b.c.b_2.a(currentItem, c, d, beginX, beginY,
                                toX, toY, duration, delay);

                        b.a.a.b.c.b_2.a(currentItem, beginAlpha, endAlpha, alphaDuration);
                        if (values.length >= 12) {
                            if (!TextUtils.isEmpty(values[11])) {
                                // Only the exact string "true" sets p to 0.
                                boolean motionBlur = TRUE_STRING.equals(values[11]);
                                if (motionBlur)
                                    currentItem.p = 0;
                            }
                        }
                        if (values.length >= 13) {

                        }
                        if (values.length >= 14) {

                        }
                        if (values.length >= 15) {
                            if (values[14] != null && !"".equals(values[14])) {
                                // The first character is dropped and the rest is split on "L".
                                // Example: "M10,20L30,40" yields points (10,20) and (30,40), which
                                // are passed to b_2.a after the straight move above.
                                String[] linearPoints = values[14].substring(1).split("L");
                                if (linearPoints != null && linearPoints.length > 0) {
                                    int n = linearPoints.length;
                                    float[][] points = new float[n][2];
                                    String[] temp = null;
                                    for (int i = 0; i < n; i++) {
                                        temp = linearPoints[i].split(",");
                                        points[i][0] = Float.parseFloat(temp[0]);
                                        points[i][1] = Float.parseFloat(temp[1]);
                                    }
                                    b.a.a.b.c.b_2.a(currentItem, c, d, points);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * &amp; is replaced first, so "&amp;lt;" ends up as "<".
         */
        private String unescapeXml(String str) {
            // Handles only these four entities; any other entity text is left unchanged.
            String text = str;
            if (text.indexOf("&amp;") > -1) {
                text = text.replace("&amp;", "&");
            }
            if (text.indexOf("&quot;") > -1) {
                text = text.replace("&quot;", "\"");
            }
            if (text.contains("&gt;")) {
                text = text.replace("&gt;", ">");
            }
            if (text.contains("&lt;")) {
                text = text.replace("&lt;", "<");
            }
            return text;
        }

    }

}
