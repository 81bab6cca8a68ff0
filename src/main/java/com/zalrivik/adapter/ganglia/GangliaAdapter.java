package com.zalrivik.adapter.ganglia;

import com.zalrivik.ganglia.dataparser.EventMapperXmlDocParser;
import com.zalrivik.ganglia.dataparser.GangliaXmlDocParser;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.InputSource;

/**
 * Starts the adapter: loads the event definitions, reads gmond's XML state once and turns it
 * into CEP events, which the events send through sendMessage.
 */
public class GangliaAdapter
{
    private static final Logger log = Logger.getLogger(GangliaAdapter.class.getName());

    /**
     * Writes one event as one line to the CEP engine at CepHost:CepPort; a failed send is logged.
     */
    public static void sendMessage(String event)
    {
        // Opens a new connection for each event and closes it after the line. A missing or
        // non-numeric CepPort throws here uncaught, because only IOException is caught.
        try(Socket cep = new Socket(AdapterProperties.getCepHost(), AdapterProperties.getCepPort()))
        {
            Writer out = new OutputStreamWriter(cep.getOutputStream(), StandardCharsets.UTF_8);
            out.write(event + "\n");
            // Closing the socket does not empty the writer's buffer, so without this flush the
            // line is lost.
            out.flush();
        }
        catch(IOException e)
        {
            log.error("*** ERROR *** Could not send event to CEP engine at " + AdapterProperties.getCepHost() +
            ":" + AdapterProperties.getCepPort() + ": " + e);
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Relative paths: start it from the directory that holds config
        PropertyConfigurator.configure("config/logger.properties");
        AdapterProperties.loadProperties("config/adapter.properties");
        log.debug("Starting Ganglia to CEP adapter...");

        // Must run before the gmond parse, because NodeWatcher calls back only the events already
        // registered.
        new EventMapperXmlDocParser().parseDocument("./config/eventmapper.xml");

        // gmond sends its whole XML state on each connection and then closes it
        try(Socket gmond = new Socket(AdapterProperties.getGangliaHost(), AdapterProperties.getGangliaPort()))
        {
            new GangliaXmlDocParser().parseDocument(new InputSource(gmond.getInputStream()));
        }
    }
}
