/*
 * Drives the Ganglia state parser end to end: a local server socket stands in for the CEP port, a
 * test state of two hosts is parsed, and the event lines that arrive are collected and checked
 * with real-time mode off and then on.
 */
package com.zalrivik.ganglia.dataparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrivik.adapter.ganglia.AdapterProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

public class GangliaXmlDocParserTest
{
    @BeforeClass
    public static void loadShippedDefinitions() throws Exception
    {
        // The definitions register listeners in NodeWatcher's static state, so loading them once
        // serves both tests.
        new EventMapperXmlDocParser().parseDocument("./config/eventmapper.xml");
    }

    /**
     * Parses the test state of two hosts with the shipped settings and these, and returns the
     * event lines the CEP port received, keyed by stream and host address.
     */
    private static HashMap<String, HashMap<String, String>> sendState(String settings) throws Exception
    {
        HashMap<String, HashMap<String, String>> events = new HashMap<String, HashMap<String, String>>();
        // Port 0 lets the system pick a free port, and the settings then point CepPort at it.
        try(ServerSocket cep = new ServerSocket(0))
        {
            File props = File.createTempFile("adapter", ".properties");
            props.deleteOnExit();
            Files.writeString(props.toPath(), settings + "\nLoopControl=CEP\nCepPort=" + cep.getLocalPort() + "\n");
            // The shipped settings load first and the temporary file second, so its EnableRT,
            // LoopControl and CepPort override both the shipped values and any left over from the
            // previous call.
            AdapterProperties.loadProperties("config/adapter.properties");
            AdapterProperties.loadProperties(props.getPath());

            new GangliaXmlDocParser().parseDocument(
                new InputSource(GangliaXmlDocParserTest.class.getResourceAsStream("/ganglia-state.xml")));

            // Each event opens its own connection, which the system queues until it is accepted;
            // once no connection arrives for 500 ms, accept times out and the collected events are
            // returned.
            cep.setSoTimeout(500);
            while(true)
            {
                try(Socket s = cep.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)))
                {
                    HashMap<String, String> event = new HashMap<String, String>();
                    for(String field : in.readLine().split(","))
                    {
                        // A limit of 2 keeps an equals sign inside a value, so a field like a=b=c
                        // gives the name a and the value b=c.
                        String[] nameValue = field.split("=", 2);
                        event.put(nameValue[0], nameValue[1]);
                    }
                    assertNull("one line per event", in.readLine());
                    // A second event with the same stream and host replaces the first.
                    events.put(event.get("stream") + "@" + event.get("HostAddress"), event);
                }
                catch(SocketTimeoutException allReceived)
                {
                    return events;
                }
            }
        }
    }

    @Test
    public void eachHostSendsOneLinePerEventWithDefaultsForMissingMetrics() throws Exception
    {
        HashMap<String, HashMap<String, String>> events = sendState("EnableRT=false");

        assertEquals(events.keySet().toString(), 4, events.size());
        HashMap<String, String> hostA = events.get("HostLoad@192.0.2.1");
        assertEquals("192.0.2.1", hostA.get("resourceId"));
        assertEquals("host-a", hostA.get("HostName"));
        assertEquals("97.5", hostA.get("CpuIdle"));
        assertEquals("2", hostA.get("CpuNum"));
        assertEquals("0", hostA.get("eventID"));
        HashMap<String, String> hostB = events.get("HostLoad@192.0.2.2");
        assertEquals("-1.1", hostB.get("CpuIdle"));
        assertEquals("4", hostB.get("CpuNum"));
        assertEquals("Linux", events.get("HostMemory@192.0.2.2").get("OsName"));
    }

    @Test
    public void realTimeModeTakesTheEventIdFromTheEtlAdapter() throws Exception
    {
        HashMap<String, HashMap<String, String>> events = sendState("EnableRT=true");

        assertEquals(events.keySet().toString(), 4, events.size());
        // A TreeSet sorts the ids, so the check holds whatever order the four events arrived in.
        TreeSet<String> eventIds = new TreeSet<String>();
        for(HashMap<String, String> event : events.values())
        {
            eventIds.add(event.get("eventID"));
        }
        assertEquals("[1, 2, 3, 4]", eventIds.toString());
    }
}
