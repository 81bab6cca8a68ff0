package com.zalrivik.ganglia.dataparser;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the state XML that gmond serves with SAX and hands each element start and end to
 * NodeWatcher, which calls back the events registered for the node.
 */
public class GangliaXmlDocParser
{
    // The Handler for SAX Events.
    private static class GangliaSAXHandler extends DefaultHandler
    {
       @Override
       public void startElement(String namespaceURI, String localName, String qName,
                                   Attributes atts)
       throws SAXException
       {
          // A fresh map for each element, so a listener that keeps it never sees it change.
          HashMap hm = new HashMap();

          for(int i = 0; i < atts.getLength(); i++){
              // Keyed by the qualified name as written, e.g. NAME, which NodeWatcher reads as the
              // node name.
              hm.put(atts.getQName(i), atts.getValue(i));
          }
          NodeWatcher.nodeStart(qName, hm);
       }

       @Override
       public void endElement(String namespaceURI, String localName, String qName)
       throws SAXException
       {
           // Only the element name reaches the listeners, so each must tell for itself whether the
           // closing node is its own.
           NodeWatcher.nodeEnd(qName);
       }
    }

    public void parseDocument(InputSource source)
    throws ParserConfigurationException, SAXException, IOException
    {
        SAXParserFactory spfactory = SAXParserFactory.newInstance();
        spfactory.setValidating(false);
        // do not resolve external entities
        spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = spfactory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();

        // The handler holds no state; all of it lives in NodeWatcher.
        xmlReader.setContentHandler(new GangliaSAXHandler());
        xmlReader.parse(source);
    }
}
