/*
 * Parses a track XML stream into a list of GPS points with a pull parser. Each trkpt start tag
 * begins a point, its time and speed children fill it in, and its end tag appends it.
 */
package com.valrivio.mdvr.direct.util;

import android.util.Xml;

import com.valrivio.mdvr.direct.entity.GPSDataEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {
	public static List<GPSDataEntity>	 parse(InputStream inStream) throws XmlPullParserException, IOException {
		List<GPSDataEntity>	 trkptList = null;
		GPSDataEntity						 gpsData = null;

		int                     eventType;
		XmlPullParser parser    = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inStream, "UTF-8"); //设置输入流 并指明编码方式

		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The parser reports START_DOCUMENT first, so the list exists before any point
					// is added.
					trkptList = new ArrayList<GPSDataEntity>();
					break;
				case XmlPullParser.START_TAG:
					if ("trkpt".equals(parser.getName())) {
						gpsData = new GPSDataEntity();
						// Attributes are read by position: index 0 is taken as latitude and 1 as
						// longitude. A non-numeric value throws NumberFormatException.
						gpsData.setLatitude(Float.parseFloat(parser.getAttributeValue(0)));
						gpsData.setLongitude(Float.parseFloat(parser.getAttributeValue(1)));
					}
					// time and speed are read as child elements of the current trkpt. If one
					// appears before any trkpt element, gpsData is still null and it is skipped.
					if (gpsData != null && "time".equals(parser.getName())) {
						gpsData.setTime(parser.nextText());
					} else if (gpsData != null && "speed".equals(parser.getName())) {
						gpsData.setSpeed(Float.parseFloat(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("trkpt".equals(parser.getName())) {
						// The point is only added when its trkpt closes.
						trkptList.add(gpsData);
					}
					break;
			}
			// next() moves on one event; nextText() above has already consumed the text of time
			// and speed elements.
			eventType = parser.next();
		}
		return trkptList;
	}
}
