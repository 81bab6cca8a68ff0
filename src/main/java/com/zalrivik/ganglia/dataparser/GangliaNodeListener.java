/*
 * Callbacks that receive a Ganglia XML node's start, with its attributes, and its end.
 */
package com.zalrivik.ganglia.dataparser;

import java.util.HashMap;

public interface GangliaNodeListener
{
  public void nodeStart(String nodeType, String nodeName, HashMap avList);
  public void nodeEnd(String nodeType);
}
