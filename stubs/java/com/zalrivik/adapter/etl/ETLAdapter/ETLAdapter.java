/*
 * STAND-IN: the event logger's ETL adapter lies outside this program. This replacement numbers
 * the events it is handed from 1 for the run, prints each with its number and answers
 * "<number>:1", the "eventId:statusId" form GangliaCepEvent reads.
 */
package com.zalrivik.adapter.etl.ETLAdapter;

public class ETLAdapter
{
    private static int lastEventId = 0;

    public String dumpCEPEvent(String event)
    {
        int eventId = ++lastEventId;
        System.out.println("ETL stand-in: event " + eventId + ": " + event);
        return eventId + ":1";
    }
}
