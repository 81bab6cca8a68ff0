/*
 * Holds one CEP stream definition read from the mapper XML and fills it with values as Ganglia XML
 * nodes are reported to it through GangliaNodeListener. setEventParameter records each CEP field's
 * type and the Ganglia attribute to read, in the HOST or METRIC map, and registers this object
 * with NodeWatcher for that node type. While Ganglia data is parsed, nodeStart copies the mapped
 * attribute values into cepFieldValueMap. When nodeEnd sees the container node close, the event is
 * marked ready and serialized by getCepEvent. It may then be passed through ETLAdapter and sent by
 * GangliaAdapter, after which its values are cleared for the next container.
 */
package com.zalrivik.ganglia.dataparser;

import com.zalrivik.adapter.etl.ETLAdapter.ETLAdapter;
import com.zalrivik.adapter.ganglia.AdapterProperties;
import com.zalrivik.adapter.ganglia.GangliaAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class GangliaCepEvent implements GangliaNodeListener
{
  private static final Logger log = Logger.getLogger(GangliaCepEvent.class.getName());
	  // Name of the stream
	  private String streamName;
	  // All parameters of a CEP stream and their values
	  private HashMap<String, String> cepFieldValueMap;
	  // All parameters of a CEP stream and their types
	  private HashMap<String, String> cepFieldTypeMap;
	  // All parameters of a CEP stream from host nodes in Ganglia xml
	  private HashMap<String, String> hostNodeNameFieldMap;
	  // All parameters of a CEP stream from metric nodes in Ganglia xml
	  private HashMap<String, String> metricNodeNameFieldMap;
	  // All fields of the CEP event vs their values as in Ganglia xml attributes
	  private HashMap<String, String> fieldValAttrNameMap;
	  // Indicates if the Event is defined properly or not
	  private boolean evDefined;
	  // Indicates if the Event is completely parsed and ready to be furthered into CEP channel
	  private boolean evDone;
	  // Name of the node above this event in Ganglia XML hierarchy
	  private String containerNode = null;
	  
	  public GangliaCepEvent(){
		  streamName = null;
		  evDefined = false;
		  evDone = false;
		  cepFieldTypeMap = new HashMap<String, String>();
		  cepFieldValueMap = new HashMap<String, String>();
		  hostNodeNameFieldMap = new HashMap<String, String>();
          metricNodeNameFieldMap = new HashMap<String, String>();
          fieldValAttrNameMap = new HashMap<String, String>();
	  }
	  
	  /**
	   * Both arguments must be non-blank. containerNode is assigned before name is checked, so a
	   * blank name returns false with containerNode already set.
	   */
	  public boolean initialize(
			  String node,
			  String name
			  ){
		if((node == null) || (node.trim().length() == 0)){
			log.error("*** ERROR *** Container node is specified as (null) in event mapper XML file");
			return false;
		}else
			containerNode = node;

		if((name == null) || (name.trim().length() == 0)){
			log.error("*** ERROR *** Node name is specified as (null) in event mapper XML file");
			return false;
		}else
			streamName = name;

		  return true;
	  }
	  
	  public String getEventName(){
		  return streamName;
	  }
	  
	  public void setDefined()
	  {
		  evDefined = true;
	  }
	  
	  public boolean isDefined(){
		  return evDefined;
	  }
	  
      /**
       * All five arguments must be non-blank, or nothing is recorded. A gNode other than exactly
       * HOST or METRIC still records the field's type and attribute but registers no listener.
       * prettyPrintDefinition does not count such a field, yet getCepEvent still emits it with its
       * default value.
       */
      public boolean setEventParameter(
    		  String evField, 
    		  String evType,
  			  String gNode,
  			  String gName,
  			  String gVal
  			  ){
    	  
    	  if(	(evField == null) || (evType == null) || (gNode == null) || (gName == null) || (gVal == null) ||
    			(evField.trim().length() == 0) || (evType.trim().length() == 0) || 
    			(gNode.trim().length() == 0) || (gName.trim().length() == 0) || (gVal.trim().length() == 0))
    	  {
    		  log.error("*** ERROR *** Some event parameters are (null) or empty in event mapper XML file");
    		  return false;
    	  }
    	  
    	  // HOST fields are registered with NodeWatcher under "*". For a HOST node, nodeStart
    	  // ignores the node name and fills every host field from that node's attributes.
    	  if( gNode.equals("HOST") ){
    		  hostNodeNameFieldMap.put(gName, evField);
    		  NodeWatcher.addListener(gNode, "*", this);
    	  }
    	  
          if( gNode.equals("METRIC") ){
        	  metricNodeNameFieldMap.put(gName, evField);
        	  // METRIC fields are registered under their metric name, which nodeStart later uses
        	  // as the key into metricNodeNameFieldMap.
        	  NodeWatcher.addListener(gNode, gName, this);
          } 
          
          // Both maps are keyed by CEP field, so defining the same field twice overwrites its
          // earlier attribute and type.
          fieldValAttrNameMap.put(evField, gVal);             
          cepFieldTypeMap.put(evField, evType);
    	  
    	  return true;
      }

      /**
       * The definition is written at debug level. Fields are printed in HashMap order, not
       * definition order.
       */
      public void prettyPrintDefinition(){
    	  StringBuffer sbuf = new StringBuffer();
    	  
    	  Set keys;
    	  Iterator index;
    	  String field;
    	  String key;
    	  
    	  sbuf.append("\n\n------------- Ganglia CEP event definition ---------------\n");
    	  
    	  sbuf.append("\tEvent CEP Stream Name: " + streamName + "  Container Node: " +
		  containerNode + "\n");
    	 
    	  sbuf.append("\tNo of parameters in event: " + 
		  (hostNodeNameFieldMap.size()+metricNodeNameFieldMap.size()) + "\n");
    	  
		  keys = hostNodeNameFieldMap.keySet();
		  index = keys.iterator();
		        
		  while(index.hasNext()){
			key = (String)index.next();
			field = hostNodeNameFieldMap.get(key);
			  
		    sbuf.append("\t\tHOST:: ").append(key).append(" = ").append(field);
		    sbuf.append("\tValue from: ").append(fieldValAttrNameMap.get(field));
            sbuf.append("\tCEP data type: ").append(cepFieldTypeMap.get(field)).append("   \n");
        }
		        
		    keys = metricNodeNameFieldMap.keySet();
		    index = keys.iterator();
		        
		    while(index.hasNext()){
			  key = (String)index.next();
			  field = metricNodeNameFieldMap.get(key);
			  
		      sbuf.append("\t\tMETRIC:: ").append(key).append(" = ").append(field);
		      sbuf.append("\tValue from: ").append(fieldValAttrNameMap.get(field));
              sbuf.append("\tCEP data type: ").append(cepFieldTypeMap.get(field)).append("   \n");
		    }
  
          log.debug(sbuf);
      }
      
      private void setReady()
      {
    	  evDone = true;
      }
	  
      
      public boolean isReady(){    
    	  return evDone;
      }
      
      /**
       * Only a null or blank value is replaced, chosen by a case-insensitive type match. For
       * example, ("", "Float") gives "-1.1", (null, "int") gives "-1", and (" ", "string") gives
       * "(null)". Any other type returns the value unchanged.
       */
      private String setDefaultIfNull(String val, String type){
    	  if((val == null) || (val.trim().length() == 0)){
			  if(type.toLowerCase().equals("string")){
				 val = "(null)";
			  }else if(type.toLowerCase().equals("float") || type.toLowerCase().equals("double")){
				 val = "-1.1";
			  }else if(type.toLowerCase().equals("int")){
				 val = "-1";
			  }
		  }
    	  return val;
      }
      
      /**
       * Returns false only for a blank field name. A blank value is stored as the type's default
       * from setDefaultIfNull.
       */
      private boolean addEventParameter(String name, String val){
    	  if((name == null) || (name.trim().length() == 0)){
    		  return false;
    	  }
    
    	  val = setDefaultIfNull(val, cepFieldTypeMap.get(name));
    
    	  // A non-null old value means the field was already filled since the last clear. The
    	  // error is logged, but the new value still replaces the old one.
    	  String oldVal = cepFieldValueMap.put(name, val);
    	  if(oldVal != null)
    		  log.error("Ganglia event:: duplicate value detected for field: " +
    		  name + " with old value: " + oldVal);
      
    	  return true;
      }
   
      
      /**
       * Returns null until nodeEnd has marked the event ready. The loop walks cepFieldTypeMap, so
       * every defined field appears, and a field never filled gets its type's default. With stream
       * "cpu", fields HostAddress="h1" and load unset as float, a possible result is
       * "stream=cpu,CustomerID=<id>,resourceType=server,resourceSubType=server,HostAddress=h1,resourceId=h1,load=-1.1".
       * The order of fields follows HashMap iteration.
       */
      public String getCepEvent(){
    	  if(!isReady()){
    		  return null;
    	  }
    	  
    	  String key;
    	  String val;
    	  StringBuffer sbuf = new StringBuffer();
    	  
    	  sbuf.append("stream=" + streamName);
    	  sbuf.append(",CustomerID=" + AdapterProperties.getCustomerID());
    	  
    	  sbuf.append(",resourceType=server");
    	  sbuf.append(",resourceSubType=server");

    	  Iterator index = cepFieldTypeMap.keySet().iterator();    	  
    	  while(index.hasNext()){
    		  key = (String)index.next();
    		  val = cepFieldValueMap.get(key);
    		  val = setDefaultIfNull(val, cepFieldTypeMap.get(key));
    		  sbuf.append(",").append(key).append("=").append(val);
    		  // The HostAddress value is emitted a second time as resourceId, right after it.
    		  if(key.equals("HostAddress"))
    	 		  sbuf.append(",resourceId=").append(val);    	 		
    	  }
    	  
    	  return sbuf.toString();
      }

	  
      public void nodeStart(
    		  String nodeType, 
    		  String nodeName, 
    		  HashMap avList
    		  ) {    	  
	    // The attribute dump is built only when debug logging is on, so it costs nothing
	    // otherwise.
	    if (log.isDebugEnabled()) {    	  
	    	log.debug("::Listener=" + this + "::NODE START:: Called on nodeType: " + nodeType + " and nodeName: " + nodeName);
        	
        	StringBuffer sbuf = new StringBuffer();
    	    Iterator index = avList.keySet().iterator();
    	    String key;
    	    while(index.hasNext()){
    		  key = (String)index.next();
    		  sbuf.append("       ").append(key).append(" = ").append(avList.get(key)).append("   \n");
    	    }
    	    log.debug("\n----- The NODE attributes are : ------\n" + sbuf + "\n-----------------------------\n");	    	
        }
		  
      if( nodeType.equals("HOST") ){    
    	  log.debug("\n---------- HOST node ("+nodeName+") sent into CEP event ("+getEventName()+")------------\n");    		  

    	  // For each host field, the code takes the attribute name from fieldValAttrNameMap and
    	  // reads that attribute from avList. A missing attribute is stored as the type's default.
    	  Iterator index = hostNodeNameFieldMap.keySet().iterator();
    	  String evField;
    	  String gVal;
    		    		   
          while(index.hasNext()){
        	  evField = hostNodeNameFieldMap.get(index.next());
      		  gVal = fieldValAttrNameMap.get(evField);
      		  
      		  addEventParameter(evField, (String)avList.get(gVal));
    	  }
      }  
      else if( nodeType.equals("METRIC") ){
    	  log.debug("\n---- METRIC node ("+nodeName+") sent into CEP event ("+getEventName()+")----\n");
    	  // A metric name with no mapping yields a null field, which addEventParameter rejects
    	  // without storing anything.
    	  String evField = metricNodeNameFieldMap.get(nodeName);
    	  String gVal = fieldValAttrNameMap.get(evField);
    	      
    	  addEventParameter(evField, (String)avList.get(gVal));
      }
  }

  /**
   * An end event for any node other than containerNode is ignored, so values keep accumulating
   * until the container closes.
   */
  public void nodeEnd(String nodeType) {
	  log.debug("::Listener=" + this + "::NODE END:: Called on nodeType: " + nodeType);
	  
	  if(nodeType.equals(containerNode)){    	 
    	setReady();
    	
    	String CEPEventData = getCepEvent();
    	
    	if(AdapterProperties.getLoopControl().toUpperCase().contains("LOG")){
    	  log.info("\n\n----------- CEP EVENT FOUND-------------\n{"+ CEPEventData + "}\n---------------------------------\n");
    	}

    	String eventID = "";
    	String statusId = "";
    	// The ETL result is split on ':' into eventID and statusId. For example, "42:1" gives
    	// eventID "42" and statusId "1".
    	if(AdapterProperties.getEnableRT()){
    		log.info("RT enabled");
			ETLAdapter etl = new ETLAdapter();
			statusId = etl.dumpCEPEvent(CEPEventData);    	        
			etl = null;
	        String id[];
	        id = statusId.split(":");    	        
	        eventID = id[0];
	        statusId = id[1];
    	}
    	
        // Without RT, eventID is 0 and statusId is "1", so the send check below passes.
        if(AdapterProperties.getEnableRT()){
    		CEPEventData += ",eventID="+eventID;
    	}else{
    		CEPEventData += ",eventID=0";
    		statusId = "1";
    	}

    	if(AdapterProperties.getLoopControl().toUpperCase().contains("CEP")){
    		log.info("Sending Ganglia event ("+getEventName()+") to CEP engine....");
    		// The event is sent only when the loop-control setting contains CEP and statusId
    		// parses to a number above zero.
    		if(Integer.parseInt(statusId) > 0)
    			GangliaAdapter.sendMessage(CEPEventData);
    	}
    	
    	// Empty all value placeholders of the event now for further parsing
    	cepFieldValueMap.clear();
        // Only the values were cleared above. The field definitions, the maps and the ready flag
        // stay as they are for the next container.
        eventID = null;
        statusId = null;
        CEPEventData = null;
      }
  }
	  
}
