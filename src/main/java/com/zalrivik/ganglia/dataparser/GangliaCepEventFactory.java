package com.zalrivik.ganglia.dataparser;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Builds one GangliaCepEvent for each Event element of the event mapper XML. Each Parameter
 * inside it maps a Ganglia attribute to an event field; setEventParameter registers the event
 * with NodeWatcher, which is where the built events live.
 */
public class GangliaCepEventFactory
{
    private static final Logger log = Logger.getLogger(GangliaCepEventFactory.class.getName());

    // The event whose Event element is open, null outside one
    private static GangliaCepEvent openEvent = null;

    /**
     * Returns false for a failed initialize or setEventParameter, a Parameter with no open
     * Event and an Event inside another; true for every other element.
     */
    public static boolean nodeStart(String qName, HashMap attrs)
    {
        if(qName.equals("Event"))
        {
            if(openEvent != null)
            {
                log.error("*** ERROR *** Event (" + attrs.get("streamName") + ") inside event (" +
                openEvent.getEventName() + ") in event mapper XML file");
                return false;
            }
            // Set before initialize, so the event stays open even when initialize fails.
            // Parameters then go to it, and the next Event start is refused until an Event end
            // closes it.
            openEvent = new GangliaCepEvent();
            return openEvent.initialize((String)attrs.get("containerNode"), (String)attrs.get("streamName"));
        }

        if(qName.equals("Parameter"))
        {
            if(openEvent == null)
            {
                log.error("*** ERROR *** Parameter outside an Event in event mapper XML file");
                return false;
            }
            return openEvent.setEventParameter((String)attrs.get("evField"), (String)attrs.get("evType"),
                (String)attrs.get("gNode"), (String)attrs.get("gName"), (String)attrs.get("gVal"));
        }

        // Any other element passes unchecked, whatever its name or attributes.
        return true;
    }

    /**
     * Closing an Event marks its definition done and logs it; an Event end with none open
     * returns false.
     */
    public static boolean nodeEnd(String qName)
    {
        if(qName.equals("Event"))
        {
            if(openEvent == null)
            {
                log.error("*** ERROR *** Event end with no Event open in event mapper XML file");
                return false;
            }
            openEvent.setDefined();
            openEvent.prettyPrintDefinition();
            // This state is static, so only one mapper document may be parsed at a time. Clearing
            // it here lets the next Event start.
            openEvent = null;
        }
        return true;
    }
}
