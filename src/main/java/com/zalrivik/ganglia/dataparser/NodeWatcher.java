package com.zalrivik.ganglia.dataparser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.apache.log4j.Logger;

/**
 * Holds the listeners registered for Ganglia nodes, keyed by "nodeType:nodeName", and calls
 * them back as the Ganglia XML is parsed. A nodeName of "*" stands for every node of its type.
 */
public class NodeWatcher
{
    private static final Logger log = Logger.getLogger(NodeWatcher.class.getName());

    // A set keeps a listener added again under the same key once
    private static LinkedHashMap<String, LinkedHashSet<GangliaNodeListener>> listeners =
        new LinkedHashMap<String, LinkedHashSet<GangliaNodeListener>>();
    // Every registered listener once, whatever it registered under
    private static LinkedHashSet<GangliaNodeListener> allListeners = new LinkedHashSet<GangliaNodeListener>();

    public static void addListener(String nodeType, String nodeName, GangliaNodeListener l)
    {
        // Must match the keys nodeStart builds, e.g. "METRIC:cpu_idle", or "HOST:*" for every
        // HOST.
        listeners.computeIfAbsent(nodeType + ":" + nodeName, k -> new LinkedHashSet<GangliaNodeListener>()).add(l);
        allListeners.add(l);
    }

    public static void printNodeListeners()
    {
        StringBuffer sbuf = new StringBuffer("\n------------- Ganglia node listeners ---------------\n");
        for(String key : listeners.keySet())
        {
            sbuf.append("\t").append(key).append(" :: ").append(listeners.get(key)).append("\n");
        }
        log.info(sbuf);
    }

    /**
     * Calls the listeners of every node of this type and those of the node's NAME attribute.
     */
    public static void nodeStart(String nodeType, HashMap attrs)
    {
        // Null when the element has no NAME, and the lookup key then ends in "null".
        String nodeName = (String)attrs.get("NAME");
        LinkedHashSet<GangliaNodeListener> called = new LinkedHashSet<GangliaNodeListener>();
        // Wildcard listeners come first, then named ones. A listener registered under both is
        // called once, in its wildcard place.
        called.addAll(listeners.getOrDefault(nodeType + ":*", new LinkedHashSet<GangliaNodeListener>()));
        called.addAll(listeners.getOrDefault(nodeType + ":" + nodeName, new LinkedHashSet<GangliaNodeListener>()));
        for(GangliaNodeListener l : called)
        {
            l.nodeStart(nodeType, nodeName, attrs);
        }
    }

    /**
     * Calls every registered listener once; each event reacts only to its own container node.
     */
    public static void nodeEnd(String nodeType)
    {
        // Ends carry no name, so every listener hears every element end, in the order the
        // listeners were first registered.
        for(GangliaNodeListener l : allListeners)
        {
            l.nodeEnd(nodeType);
        }
    }
}
