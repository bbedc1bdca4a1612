package com.hy.mid;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 的图片与文字放在 assets 中：drawable 目录与 values.xml
 */
public class ResourceManager {
    private final Context context;
    private String drawablePath;
    private String stringFile;
    private final Map<String, String> strings = new HashMap<>();

    public ResourceManager(Context context) {
        this.context = context;
    }

    public void addDrawablePath(String root, String folder) {
        drawablePath = root + "/" + folder;
    }

    public void addStringPath(String root, String folder, String file) {
        stringFile = root + "/" + folder + "/" + file;
    }

    public void commit() {
        try (InputStream in = context.getAssets().open(stringFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    strings.put(name, parser.nextText());
                }
            }
        } catch (Exception e) {
            MidLog.dumpD("ResourceManager: " + stringFile + " " + e);
        }
    }

    public Drawable getDrawable(String name) {
        try (InputStream in = context.getAssets().open(drawablePath + "/" + name)) {
            return new BitmapDrawable(context.getResources(), in);
        } catch (Exception e) {
            MidLog.dumpD("ResourceManager: " + name + " " + e);
            return null;
        }
    }

    public String getString(String name) {
        String value = strings.get(name);
        return value == null ? "" : value;
    }
}
