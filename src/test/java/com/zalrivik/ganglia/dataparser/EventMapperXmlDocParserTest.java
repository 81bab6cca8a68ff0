/*
 * Runs the event mapper's main entry point with standard output captured and checks that the
 * shipped definitions and their listener keys are logged with no error.
 */
package com.zalrivik.ganglia.dataparser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EventMapperXmlDocParserTest
{
    @Test
    public void mainLogsTheShippedDefinitionsAndTheirListeners() throws Exception
    {
        // The console appender takes System.out as it is when main configures the logger
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so each logged line reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try
        {
            EventMapperXmlDocParser.main(new String[0]);
        }
        finally
        {
            // Restored in finally so that a failing main does not leave later tests writing into
            // the buffer.
            System.setOut(stdout);
        }
        String log = out.toString();

        assertTrue(log, log.contains("Event CEP Stream Name: HostLoad  Container Node: HOST"));
        assertTrue(log, log.contains("HOST:*"));
        assertTrue(log, log.contains("METRIC:cpu_idle"));
        assertFalse(log, log.contains("ERROR"));
    }
}
