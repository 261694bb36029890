/*
 * Turns a metadata string from a media server or renderer, in XML or JSON, into a multi-valued
 * key/value store. It also keeps a rebuilt XML copy. parse picks parseXML or parseJSON from the
 * first '<' or '{' it meets. Each parser picks a subclass from the top element name and maps UPnP
 * names to keys through MetadataKey.sUpnpToTwonkyMap. Values live in a BiMap whose string view is
 * the delegate of DelegatingMap, so get and put work on first values. After values change,
 * propertiesChanged is called to reset caches and derive count and object-type keys.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.util.Log;
import com.pv.util.TextUtils;
import com.pv.util.converter.BiMap;
import com.pv.util.converter.BiValue;
import com.pv.util.converter.Converter;
import com.pv.util.converter.DelegatingMap;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to parse Metadata from XML or JSON supplied by a Media Server or a
 * Media Renderer.
 */
public abstract class Metadata extends DelegatingMap<String, String>
{
    /**
     * Public keys for stored values; CHILD_COUNT and IS_SEARCHABLE carry the "Object@" prefix that
     * parseXML passes for attributes of the top-level element.
     */
    public static final String BOOKMARK        = "nmc:bookmark".intern();
    public static final String CHILD_COUNT     = "Object@childCount".intern();
    public static final String IS_SEARCHABLE   = "Object@searchable".intern();
    public static final String OBJECT_CLASS    = "ObjectClass".intern();
    public static final String OBJECT_TYPE     = "ObjectType".intern();
    public static final String TITLE           = "Title".intern();

    private static final String TAG = "Metadata";

    /**
     * Marks the top-level element: parseElement never stores text under this key.
     */
    private static final String OBJECT_TAG     = "Object";

    /**
     * Substrings searched in deviceType text; the renderer match is tested first, so text
     * containing both picks the renderer.
     */
    private static final String DEVICE_TYPE_SERVER = "MediaServer";
    private static final String DEVICE_TYPE_RENDERER = "MediaRenderer";

    /**
     * Shared converter pair: the first converter gives each key's list of values, and the second
     * gives its first value.
     */
    private static final BiMap.BiConverter<List<String>, String> sBiConverter =
        new BiMap.BiConverter<List<String>, String>(new StringListConverter(),
            new FirstValueConverter());

    /**
     * Per-instance store: each BiValue holds either one value in mVal2 with mVal1 null, or all
     * values in mVal1 with mVal2 mirroring index 0.
     */
    private BiMap<String, List<String>, String> mBiMap = new BiMap<String, List<String>, String>(sBiConverter);

    private static final String[] NO_VALUES = new String[0];

    /**
     * Maps a multi-valued key to the key that holds its value count; getCountedItems fills it
     * lazily.
     */
    private static Map<String, String> sCountedItems = new HashMap<String, String>();

    /**
     * Cached XML for getAsXML; parseXML sets it to the stripped input, and propertiesChanged
     * resets it.
     */
    private String mUpnpXml;

    /**
     * XML rebuilt during parseXML and returned by toXML; nothing here clears it.
     */
    private StringBuilder mUpnpXmlBuilder = new StringBuilder();

    private String json;

    private static Map<String, String> getCountedItems()
    {
        // initialize it on first use
        synchronized (sCountedItems) {
            // Every caller takes the lock, so the single fill is seen complete by all threads;
            // after that the map is only read.
            if (sCountedItems.isEmpty()) {
                sCountedItems.put(MediaObjectMetadata.ALBUM,
                    MediaObjectMetadata.ALBUM_COUNT);
                sCountedItems.put(MediaObjectMetadata.ALBUM_ART_URI,
                    MediaObjectMetadata.ALBUM_ART_URI_COUNT);
                sCountedItems.put(MediaObjectMetadata.ARTIST,
                    MediaObjectMetadata.ARTIST_COUNT);
                sCountedItems.put(MediaObjectMetadata.GENRE,
                    MediaObjectMetadata.GENRE_COUNT);
                sCountedItems.put(MediaResource.RESOURCE_URI,
                    MediaItemMetadata.RESOURCE_COUNT);
                sCountedItems.put(ServerMetadata.WELL_KNOWN_BOOKMARK,
                    ServerMetadata.WELL_KNOWN_BOOKMARK_COUNT);
            }
        }
        return sCountedItems;
    }

    /**
     * mBookmark caches the parsed BOOKMARK value; mBookmarkSet tells a cached null apart from "not
     * yet parsed".
     */
    private Bookmark mBookmark;

    private boolean mBookmarkSet;

    /**
     * Characters before the first '<' or '{', such as whitespace, are skipped; e.g. "
     * {\"item\":[...]}" goes to parseJSON. Null, empty input, or input with neither character
     * returns null.
     */
    public static Metadata parse(String xmlOrJsonObject)
    {
        if (xmlOrJsonObject != null) {
            for (int i = 0, len = xmlOrJsonObject.length(); i < len; i++) {
                if (xmlOrJsonObject.charAt(i) == '<') {
                    return parseXML(xmlOrJsonObject);
                } else if (xmlOrJsonObject.charAt(i) == '{') {
                    return parseJSON(xmlOrJsonObject);
                }
            }
        }
        return null;
    }

    private static Metadata newDeviceMetadata(Document doc)
    {
        // Only a deviceType whose grandparent is named root counts, i.e. root/device/deviceType;
        // deviceType elements of nested devices are passed over.
        NodeList nodeList = doc.getElementsByTagName("deviceType");
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node n = nodeList.item(i);

                if (n.getParentNode() != null) {
                    if (n.getParentNode().getParentNode() != null) {
                        if ("root".equalsIgnoreCase(n.getParentNode()
                                                     .getParentNode().getNodeName())) {
                            String device = n.getTextContent();
                            if (device.contains(DEVICE_TYPE_RENDERER)) {
                                return new RendererMetadata(null);
                            } else if (device.contains(DEVICE_TYPE_SERVER)) {
                                return new ServerMetadata(null);
                            }
                            // The first matching deviceType decides: a type that is neither
                            // renderer nor server gives null without looking further.
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Metadata parseXML(String strXML)
    {
        try {
            String xml = strXML;
            // Drops the XML declaration by cutting after its first '>'.
            if (xml.startsWith("<?xml")) {
                xml = xml.substring(xml.indexOf('>') + 1);
            }
            // Keeps only what lies between the end of the DIDL-Lite opening tag and the last '<',
            // so the object becomes the document root; e.g. "<DIDL-Lite
            // a=\"b\"><item>..</item></DIDL-Lite>" becomes "<item>..</item>".
            if (xml.startsWith("<DIDL-Lite")) {
                xml = xml.substring(xml.indexOf('>') + 1,
                        xml.lastIndexOf('<'));
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turns off external entity loading; a parser that rejects these features still parses
            // with its defaults.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the platform parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();

            // getBytes uses the platform default charset to encode the text for the parser.
            Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
            NodeList nodeList = doc.getChildNodes();

            // Only the first element child is processed, because every branch below returns.
            for (int i = 0, j = nodeList.getLength(); i < j; i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String name = node.getNodeName();

                    Metadata metadata;

                    // Names are matched case-insensitively; any other top-level element makes the
                    // whole parse return null.
                    if ("container".equalsIgnoreCase(name)) {
                        metadata = new MediaContainerMetadata(null);
                    } else if ("item".equalsIgnoreCase(name)) {
                        metadata = new MediaItemMetadata((Bookmark) null);
                    } else if ("server".equalsIgnoreCase(name)) {
                        metadata = new ServerMetadata(null);
                    } else if ("renderer".equalsIgnoreCase(name)) {
                        metadata = new RendererMetadata(null);
                    } else if ("root".equalsIgnoreCase(name)) {
                        metadata = newDeviceMetadata(doc);
                    } else {
                        return null;
                    }
                    if (metadata == null) {
                        return null;
                    }
                    // Copy everything up to the end of the object's opening tag
                    int start = strXML.indexOf("<" + name);
                    start = strXML.indexOf('>', start) + 1;
                    metadata.mUpnpXmlBuilder.append(strXML.substring(0, start));

                    // Tag and key are both OBJECT_TAG, so the root's text is not stored and its
                    // unmapped attributes become "Object@" + name.
                    metadata.parseElement((Element)node, OBJECT_TAG, OBJECT_TAG, "Object@");

                    metadata.propertiesChanged();

                    // keep the parsed XML
                    metadata.mUpnpXml = xml;
                    metadata.mUpnpXmlBuilder.append("</").append(name).append(">\r\n");
                    // The DIDL-Lite closing tag is added only when the raw input starts with
                    // "<DIDL-Lite".
                    if (strXML.startsWith("<DIDL-Lite")) {
                        metadata.mUpnpXmlBuilder.append("</DIDL-Lite>");
                    }
                    return metadata;
                }
            }
        } catch (Exception e) {
            // Any parser, index or builder failure is logged with the full input and gives null.
            Log.w(TAG, "exception parsing Metadata XML: " + strXML, e);
        }

        return null;
    }

    public String getAsJson() {
        return json;
    }

    /**
     * Every recognised top-level name builds a new object, so the last one wins; unknown names are
     * ignored rather than failing. Any exception, including a missing root/device/deviceType path,
     * gives null.
     */
    private static Metadata parseJSON(String strJSON )
    {
        Metadata metadata = null;
        try {
            JSONObject json =new JSONObject(strJSON);
            for (int i =0; i < json.names().length(); i++ ) {
                String name = json.names().getString(i);
                if ("container".equalsIgnoreCase(name)) {
                    metadata = 	new MediaContainerMetadata(null);
                    parseThrough(json.getJSONArray(name), metadata);
                } else if ("item".equalsIgnoreCase(name)) {
                    metadata = new MediaItemMetadata((Bookmark) null);
                    parseThrough(json.getJSONArray(name), metadata);
                } else if ("server".equalsIgnoreCase(name)) {
                    metadata = new ServerMetadata(null);
                    parseThrough(json.getJSONArray(name), metadata);
                } else if ("renderer".equalsIgnoreCase(name)) {
                    metadata = new RendererMetadata(null);
                    parseThrough(json.getJSONArray(name), metadata);
                } else if ("root".equalsIgnoreCase(name)) {
                    // As in XML, the device's deviceType picks renderer or server; any other type
                    // gives null.
                    String device = json.getJSONArray(name).getJSONObject(0)
                            .getJSONObject("device").getString("deviceType");
                    metadata = device.contains(DEVICE_TYPE_RENDERER) ? new RendererMetadata(null)
                            : device.contains(DEVICE_TYPE_SERVER) ? new ServerMetadata(null) : null;
                    if (metadata != null) {
                        parseThrough(json.getJSONArray(name), metadata);
                    }
                }
            }
        } catch (Exception e) {
            Log.v("Exception ", "" + " while parsing JSON: " + e);
            return null;
        }
        return metadata;
    }

    /**
     * Reads only the first element of the array. Nested objects have each field mapped to a key,
     * falling back to "Object@" + name. Plain fields are stored under their raw name. Null or
     * empty arrays add nothing and return null.
     */
    private static Metadata parseThrough(JSONArray jsonArray, Metadata mData) {

        try {
                if(jsonArray != null && jsonArray.length() != 0){

                    JSONObject jsonObj = jsonArray.getJSONObject(0);

                    for (int index =0; index< jsonObj.names().length(); index++){

                        Object obj = jsonObj.get(jsonObj.names().getString(index));
                        //note here is either JSONObject or JSONObjectString

                        if (obj instanceof  JSONObject){
                            JSONObject object = (JSONObject)obj;
                            for (int j =0; j< object.length(); j++){

                                String attribute = object.names().getString(j);
                                String value = object.getString(object.names().getString(j));

                                String tKey = MetadataKey.sUpnpToTwonkyMap.get(attribute);
                                if (tKey == null) {
                                    tKey = "Object@" + attribute;
                                }
                                // The res field's text is parsed again as a JSON array, and only
                                // its first object's fields are stored.
                                if (attribute.equalsIgnoreCase("res")){
                                    // have to parse through attributes of res
                                    JSONArray resArray = new JSONArray(value);
                                    JSONObject resObject = resArray.getJSONObject(0);

                                    for (int k =0; k< resObject.names().length(); k++){

                                        String attributeRes = resObject.names().getString(k);
                                        String valueRes = resObject.getString(resObject.names().getString(k));

                                        String tKeyRes = MetadataKey.sUpnpToTwonkyMap.get(attributeRes);
                                        if (tKeyRes == null) {
                                            tKeyRes = "Object@" + attributeRes;
                                        }

                                        mData.addValue(tKeyRes, valueRes);
                                        mData.propertiesChanged();
                                    }
                                }else {
                                    if (!tKey.equals("SkipIt")) {
                                        mData.addValue(tKey, value);
                                        mData.propertiesChanged();
                                    }
                                }
                            }
                        }else {
                            mData.addValue(jsonObj.names().getString(index), jsonObj.getString(jsonObj.names().getString(index)));
                        }
                    }
                    mData.propertiesChanged();
                    return mData;
                }
        }catch (JSONException e)  {
            Log.v("Exception ", "" + " while parsing JSON: " + e);
            return null;
        }
        return null;
    }


    public Bookmark getBookmark()
    {
        // Converts BOOKMARK at most once until propertiesChanged or the constructor resets the
        // flag.
        if (!mBookmarkSet) {
            mBookmarkSet = true;
            mBookmark = Bookmark.toBookmarkOrNull(get(BOOKMARK));
        }
        return mBookmark;
    }

    public abstract String getName();

    public ObjectType getObjectType()
    {
        return ObjectType.fromString(get(OBJECT_TYPE));
    }

    /**
     * Resets cached XML and bookmark, then recomputes derived keys from the current values.
     */
    public void propertiesChanged()
    {
        mUpnpXml = null;
        mBookmark = null;
        mBookmarkSet = false;

        // Each count key holds its source key's number of values, or is removed at zero; e.g. two
        // ARTIST values give ARTIST_COUNT "2".
        for (Map.Entry<String, String> entry : getCountedItems().entrySet()) {
            int n = getNumValues(entry.getKey());
            if (n == 0) {
                removeValues(entry.getValue());
            } else {
                put(entry.getValue(), Integer.toString(n));
            }
        }

        ObjectType objectType = ObjectType.fromUpnpClass(get(OBJECT_CLASS));
        // A container whose UPnP class is not recognised is treated as DIRECTORY.
        if (objectType == ObjectType.UNKNOWN && this instanceof MediaContainerMetadata) {
            objectType = ObjectType.DIRECTORY;
        }
        put(OBJECT_TYPE, objectType.toString());
    }

    public String getAsXML()
    {
        // Once reset, "" is cached, so later calls also get "" rather than rebuilt XML.
        if (mUpnpXml == null) {
            // there is no HashMapToXML conversion
            mUpnpXml = "";
        }
        return mUpnpXml;
    }

    // Stores the element's text and attributes under their Twonky keys and
    // rebuilds the XML of mapped elements
    private void parseElement(Element element, String tag, String key, String prefix)
    {
        // Children are handled before this element's own text and attributes, so a mapped child's
        // XML lands in mUpnpXmlBuilder before its parent's tag, not inside it.
        NodeList nodes = element.getChildNodes();
        String text = null;
        for (int i = 0, len = nodes.getLength(); i < len; i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                String elementName = node.getNodeName();
                String tKey = MetadataKey.sUpnpToTwonkyMap.get(elementName);

                String childPrefix;
                // Unmapped children use their own name as key and "name@" as attribute prefix.
                // Mapped keys use everything up to their last '@'; e.g. "Res@uri" gives "Res@" and
                // "Title" gives "Title@". An '@' at index 0 counts as none.
                if (tKey == null) {
                    tKey = elementName.intern();
                    childPrefix = elementName + "@";
                } else {
                    int pos = tKey.lastIndexOf('@');
                    if (pos > 0) {
                        childPrefix = tKey.substring(0, pos + 1);
                    } else {
                        childPrefix = tKey + "@";
                    }
                }
                // The "SkipIt" mapping drops the element together with its whole subtree.
                if (!tKey.equals("SkipIt")) {
                    parseElement((Element) node, elementName, tKey, childPrefix);
                }
                break;
            case Node.TEXT_NODE:
                // When text is split by child elements, only the last text node is kept.
                text = node.getNodeValue();
                break;
            }
        }

        if (key == null) {
            return;
        }

        // n is the index of the value just added, so attributes of the Nth occurrence line up with
        // it. E.g. a second res element gives count 2 and n = 1. An element without text leaves n
        // at 0, so its attributes overwrite index 0.
        int n = 0;
        if (!key.equals(OBJECT_TAG) && !TextUtils.isEmpty(text)) {
            addValue(key, text);
            n = getNumValues(key) - 1;
        }

        boolean log = false;
        // Only elements whose own tag is a key of the mapping are rebuilt into the XML.
        if (MetadataKey.sUpnpToTwonkyMap.get(tag) != null) {
            mUpnpXmlBuilder.append("<").append(tag);
            log = true;
        }
        NamedNodeMap map = element.getAttributes();
        // Attributes are first looked up as "tag@name", e.g. "res@duration", then fall back to
        // prefix + name.
        tag += '@';
        for (int i = 0, len = map.getLength(); i < len; i++) {
            String name = map.item(i).getNodeName();
            key = tag + name;
            String tKey = MetadataKey.sUpnpToTwonkyMap.get(key);
            if (tKey == null) {
                tKey = prefix + name;
            }
            if (!tKey.equals("SkipIt")) {
                setValue(tKey.intern(), n, map.item(i).getNodeValue());
                if (log) {
                    mUpnpXmlBuilder.append(" ").append(name).append("=\"")
                    .append(map.item(i).getNodeValue()).append("\"");
                }
            }
        }
        if (log) {
            if (text == null) {
                text = "";
            }
            // The closing tag strips the '@' added to tag above.
            mUpnpXmlBuilder.append(">").append(text).append("</")
            .append(tag, 0, tag.length() - 1).append(">\r\n");
        }
    }

    public int getAsInt(String key, int n, final int defaulVal)
    {
        // Reads the n-th value; missing or non-numeric values give the default.
        return asInt(getValue(key, n), defaulVal);
    }

    public boolean getAsBoolean(String key, int n, boolean defaultVal)
    {
        return asBoolean(getValue(key, n), defaultVal);
    }

    public String[] getAsStringArray(String key)
    {
        return asStringArray(getValues(key));
    }

    /**
     * Null or empty gives the default silently; unparsable text such as "12a" is logged and gives
     * the default.
     */
    public static int asInt(String str, final int defaultVal)
    {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                Log.w(TAG, "asInt(" + str + ", " + defaultVal + ") failed.");
            }
        }
        return defaultVal;
    }

    public static boolean asBoolean(String str, boolean defaultVal)
    {
        if (TextUtils.isEmpty(str)) {
            return defaultVal;
        }
        // Accepts true/yes and false/no in any case, and "1"/"0"; anything else, e.g. "2", gives
        // the default.
        if ("true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str) || "1".equals(str)) {
            return true;
        }
        if ("false".equalsIgnoreCase(str) || "no".equalsIgnoreCase(str) || "0".equals(str)) {
            return false;
        }
        return defaultVal;
    }

    public static String[] asStringArray(List<String> lst)
    {
        // A null list gives the shared empty array; otherwise the values are copied into a new
        // array.
        if (lst == null) {
            return NO_VALUES;
        }
        return lst.toArray(new String[lst.size()]);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(":\n");
        // Keys with one value print on one line; keys with several print one indented line per
        // value.
        for (Map.Entry<String, List<String>> entry : getStringListMap().entrySet()) {
            sb.append("   ").append(entry.getKey());
            if (entry.getValue().size() == 1) {
                sb.append(": ").append(entry.getValue().get(0)).append("\n");
            } else {
                sb.append(":\n");
                for (String val : entry.getValue()) {
                    sb.append("      ").append(val).append("\n");
                }
            }
        }
        addToString(sb);
        // Ends with the cached XML, printed as "null" after propertiesChanged.
        return sb.append("xml: ").append(mUpnpXml).toString();
    }

    /**
     * Hook for subclasses to add their own fields to toString; empty here.
     */
    void addToString(StringBuilder sb)
    {
    }

    public String toXML()
    {
        return mUpnpXmlBuilder.toString();
    }

    public Map<String, List<String>> getStringListMap()
    {
        // Reading values through this view turns single-value entries into list form, through
        // StringListConverter.
        return mBiMap.getMap1();
    }

    public void addValue(String key, String val)
    {
        // A null key throws, while a null value is silently ignored.
        if (key == null)
            throw new NullPointerException();
        if (val == null) {
            return;
        }

        BiValue<List<String>, String> biVal = mBiMap.get(key);

        // The first value is kept as a single string; the second promotes the entry to a list.
        // E.g. adding "x" then "y" gives mVal1 [x, y] with mVal2 still "x".
        if (biVal == null) {
            mBiMap.put(key, new BiValue<List<String>, String>(null, val));
        } else if (biVal.mVal1 == null) {
            biVal.mVal1 = new ArrayList<String>(4);
            biVal.mVal1.add(biVal.mVal2);
            biVal.mVal1.add(val);
        } else {
            biVal.mVal1.add(val);
        }
    }

    public void setValue(String key, int valIdx, String val)
    {
        if (key == null) {
            throw new NullPointerException();
        }
        // A negative index appends, like addValue.
        if (valIdx < 0) {
            addValue(key, val);
            return;
        }

        BiValue<List<String>, String> biVal = mBiMap.get(key);
        if (biVal == null) {
            // Setting null on a key that does not exist changes nothing.
            if (val == null) {
                return;
            }
            biVal = new BiValue<List<String>, String>(null, null);
            mBiMap.put(key, biVal);
        }

        if (valIdx == 0) {
            biVal.mVal2 = val;
            // Clearing index 0 removes the key when no other values exist; with more values, the
            // list head becomes null instead.
            if (val == null && (biVal.mVal1 == null || biVal.mVal1.size() == 1)) {
                // if the second value was just removed and there is no more,
                // remove the entry from the map too
                mBiMap.remove(key);
            } else if (biVal.mVal1 != null) {
                biVal.mVal1.set(0, val);
            }
        } else {
            // Writing past index 0 promotes a single value to a list and pads with nulls; e.g. "x"
            // then index 3 = "z" gives [x, null, null, z]. A null written past the end is ignored.
            if (biVal.mVal1 == null) {
                biVal.mVal1 = new ArrayList<String>(valIdx + 3);
                biVal.mVal1.add(biVal.mVal2);
            }
            if (valIdx < biVal.mVal1.size()) {
                biVal.mVal1.set(valIdx, val);
            } else if (val != null) {
                for (int i = biVal.mVal1.size(); i < valIdx; i++) {
                    biVal.mVal1.add(null);
                }
                biVal.mVal1.add(val);
            }
        }
    }

    public String getValue(String key, int valIdx)
    {
        BiValue<List<String>, String> biVal = mBiMap.get(key);
        if (biVal == null) {
            return null;
        }
        // Index 0 reads the single-value slot; other indices read the list, and a negative or
        // out-of-range index gives null.
        if (valIdx == 0) {
            return biVal.mVal2;
        }
        return biVal.mVal1 != null && biVal.mVal1.size() > valIdx && valIdx >= 0 ? biVal.mVal1
            .get(valIdx) : null;
    }

    public int getNumValues(String key)
    {
        BiValue<List<String>, String> biVal = mBiMap.get(key);
        // Counts list slots, including null padding from setValue.
        return biVal == null ? 0 : (biVal.mVal1 == null ? 1 : biVal.mVal1.size());
    }

    public boolean removeValues(String key)
    {
        return mBiMap.remove(key) != null;
    }

    public List<String> getValues(String key)
    {
        return mBiMap.getMap1().get(key);
    }

    /**
     * True only for the listed item types; a null or other type gives false.
     */
    public boolean isItem()
    {
        ObjectType type = getObjectType();
        if (type != null) {
            switch (type) {
            case AUDIO:
            case AUDIOBOOK:
            case IMAGE:
            case VIDEO:
            case ITEM:
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the list view on demand and stores the one-element list back into the BiValue, so
     * later reads reuse it. A list written in has no single value until read.
     */
    private static class StringListConverter implements Converter<List<String>, BiValue<List<String>, String>>
    {
        @Override
        public List<String> fromSource(BiValue<List<String>, String> val)
        {
            if (val == null) {
                return null;
            }
            if (val.mVal1 == null) {
                val.mVal1 = new ArrayList<String>(1);
                val.mVal1.add(val.mVal2);
            }
            return val.mVal1;
        }

        @Override
        public BiValue<List<String>, String> toSource(List<String> list)
        {
            return list != null ? new BiValue<List<String>, String>(list, null) : null;
        }
    }

    /**
     * Fills the single-value slot from the list head when it is empty, so a list-only entry still
     * reads as its first value.
     */
    private static class FirstValueConverter implements Converter<String, BiValue<List<String>, String>>
    {
        @Override
        public String fromSource(BiValue<List<String>, String> val)
        {
            if (val == null) {
                return null;
            }
            if (val.mVal2 == null && !val.mVal1.isEmpty()) {
                val.mVal2 = val.mVal1.get(0);
            }
            return val.mVal2;
        }

        @Override
        public BiValue<List<String>, String> toSource(String str)
        {
            return str != null ? new BiValue<List<String>, String>(null, str) : null;
        }
    }

    /**
     * The delegate starts null and is then pointed at the BiMap's first-value view, so inherited
     * get and put use mBiMap. A given bookmark is stored under BOOKMARK and cached, so getBookmark
     * need not parse it again.
     */
    protected Metadata(Bookmark bm)
    {
        super(null);
        mSource = mBiMap.getMap2();
        if (bm != null) {
            put(BOOKMARK, bm.toString());
        }
        mBookmark = bm;
        mBookmarkSet = true;
    }
}
