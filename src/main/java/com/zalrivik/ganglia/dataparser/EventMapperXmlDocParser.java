/*
 * Reads the event-mapper XML definition with a non-validating SAX parser and hands each element to
 * GangliaCepEventFactory. The nested handler copies each start tag's attributes into a map keyed
 * by qualified name and passes it, with the tag name, to GangliaCepEventFactory.nodeStart. It
 * passes each end tag's name to GangliaCepEventFactory.nodeEnd. An error is logged whenever either
 * call returns false, and text content is only logged at debug level. main configures logging,
 * parses the fixed config file, then calls NodeWatcher.printNodeListeners.
 */
package com.zalrivik.ganglia.dataparser;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class EventMapperXmlDocParser
  {
    private static final Logger log = 
    Logger.getLogger(EventMapperXmlDocParser.class.getName());
    
    
    // The Handler for SAX Events.
    private static class EventRegisterSAXHandler extends DefaultHandler
    {

       public EventRegisterSAXHandler()
       {
    	   super();
       }

       // ===========================================================
       // SAX DocumentHandler methods
       // ===========================================================

       @Override
       public void startDocument() throws SAXException
       {
    	   log.debug("Parsing the Ganglia XML state document...");
       }

       /**
        * Attribute values are looked up by their qualified name, so the map's keys match the
        * attribute names exactly as written in the XML. A tag with no attributes still reaches the
        * factory, with an empty map.
        */
       @Override
       public void startElement(String namespaceURI, String localName, String qName,
                                   Attributes atts)
       throws SAXException
       {
    	  String attName;
    	  String attVal;    		   	  
    	  HashMap hm = new HashMap();

    	  for(int i = 0; i < atts.getLength(); i++){
    		  attName = atts.getQName(i);
    		  attVal = atts.getValue(attName);
    		  hm.put(attName, attVal);
    	  }
   	  	 	  
    	  // Write the parsed string info further
    	  if(!GangliaCepEventFactory.nodeStart(qName, hm))
    	  {
    		  log.error("**** ERROR **** parsing error in event mapper XML....");
    	  }
       }

       /**
        * Only the tag name is forwarded, so the factory must pair each end with the matching start
        * on its own.
        */
       @Override
       public void endElement(String namespaceURI, String localName, String qName)
       throws SAXException
       {
    	   	   		   
    	   if(!GangliaCepEventFactory.nodeEnd(qName))
    	   {
    		   log.error("**** ERROR **** parsing error in event mapper XML....");
    	   }
       }

       /**
        * A text chunk is trimmed, and only a non-blank one is logged. Text is never forwarded, so
        * all mapping data must come from attributes.
        */
       @Override
       public void characters(char ch[],int start,int length)
           throws SAXException
       {
    	  String token = new String(ch, start, length);
    	  token = token.trim();
    	  if(!token.isEmpty())
    		  log.debug(token);
       }

       public void ignorableWhitespace()
       {
       }
    }
  
    /**
     * Builds a fresh parser and handler on every call, so parsing keeps no state between documents
     * apart from what the factory itself holds.
     */
    public void parseDocument(String eventMapperXmlFile)
    throws ParserConfigurationException, SAXException, IOException
    {
        // parse
        XMLReader xmlReader = null;
        // get a factory
        SAXParserFactory spfactory = SAXParserFactory.newInstance();
          // External general and parameter entities are turned off as well, so the parser does not
          // try to fetch outside content that the document references.
          spfactory.setValidating(false);
          // do not resolve external entities
          spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           // get a new instance of parser
        SAXParser saxParser = spfactory.newSAXParser();
   		xmlReader = saxParser.getXMLReader();
					  
    	EventRegisterSAXHandler saxHandler = new EventRegisterSAXHandler();
        xmlReader.setContentHandler(saxHandler);
        
        // The string is used as a system identifier, so a relative path resolves against the
        // working directory.
        InputSource source = new InputSource(eventMapperXmlFile);      
        xmlReader.parse(source);        
    }

	public static void main(
			String[] args
			)
    throws IOException, InterruptedException, ParserConfigurationException, 
    SAXException
     {
	   	// Logging must be configured before the first log call, or the debug output below would
	   	// use the default log4j setup.
	   	PropertyConfigurator.configure("config/logger.properties");
	   	log.debug("Starting Ganglia to CEP Event Mapper Parser...");
	   	EventMapperXmlDocParser parser = new EventMapperXmlDocParser();
	   	
	   	parser.parseDocument("./config/eventmapper.xml");
	   	NodeWatcher.printNodeListeners();
     }
   }
