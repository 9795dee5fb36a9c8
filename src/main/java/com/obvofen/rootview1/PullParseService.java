/*
 * Reads a UTF-8 XML stream and returns one logo per entry element, built when the element opens
 * and added when it closes. The list is made at document start, so a document without entries
 * returns an empty list.
 */
package com.obvofen.rootview1;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParseService {
 public List<logo> getLogos(InputStream inputStream)throws Exception
 {
	 List<logo> logos=null;
	 logo logo=null;
	 XmlPullParser parser=XmlPullParserFactory.newInstance().newPullParser();
	 parser.setInput(inputStream, "UTF-8");
	 int eventType=parser.getEventType();
	 while(eventType!=XmlPullParser.END_DOCUMENT){
		 switch (eventType) {
		case XmlPullParser.START_DOCUMENT:
			logos=new ArrayList<logo>();
			break;
		case XmlPullParser.START_TAG:
			if("entry".equals(parser.getName())){
				logo=new logo();
				// Attributes are taken by position: the first becomes the id and the second the
				// name.
				logo.setId(parser.getAttributeValue(0));
				logo.setName(parser.getAttributeValue(1));
			}
			break;
		case XmlPullParser.END_TAG:
			if("entry".equals(parser.getName())){
				logos.add(logo);
				logo=null;
			}
			break;
		}
		eventType=parser.next();
	 }
	 return logos;
 
 }
}
