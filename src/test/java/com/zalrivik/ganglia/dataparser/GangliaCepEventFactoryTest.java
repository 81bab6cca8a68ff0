/*
 * Feeds malformed event mapper elements to the factory and checks which calls it rejects.
 */
package com.zalrivik.ganglia.dataparser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class GangliaCepEventFactoryTest
{
    private static HashMap<String, String> attrs(String... nameValues)
    {
        HashMap<String, String> hm = new HashMap<String, String>();
        for(int i = 0; i < nameValues.length; i += 2)
        {
            hm.put(nameValues[i], nameValues[i + 1]);
        }
        return hm;
    }

    @Test
    public void malformedMapperElementsAreRejected()
    {
        // One Parameter with every attribute filled in; it is reused below with gVal emptied.
        HashMap<String, String> parameter = attrs("evField", "CpuIdle", "evType", "float",
            "gNode", "METRIC", "gName", "cpu_idle", "gVal", "VAL");

        assertFalse("Event end with none open", GangliaCepEventFactory.nodeEnd("Event"));
        assertFalse("Parameter outside an Event", GangliaCepEventFactory.nodeStart("Parameter", parameter));
        // The factory opens the new event before initialize fails, so that event stays open; the
        // two checks after this one rely on that.
        assertFalse("Event without a container node",
            GangliaCepEventFactory.nodeStart("Event", attrs("streamName", "HostLoad", "containerNode", "")));
        assertFalse("Event inside another",
            GangliaCepEventFactory.nodeStart("Event", attrs("streamName", "Inner", "containerNode", "HOST")));
        parameter.put("gVal", "");
        assertFalse("Parameter with an empty attribute", GangliaCepEventFactory.nodeStart("Parameter", parameter));
        // Closing the open event also clears the factory's static state, so other tests start with
        // no Event open.
        assertTrue("Event end of the open Event", GangliaCepEventFactory.nodeEnd("Event"));
    }
}
