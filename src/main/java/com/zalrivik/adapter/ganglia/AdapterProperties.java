package com.zalrivik.adapter.ganglia;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The adapter's settings, read from a properties file. A later file overrides the keys it holds.
 */
public class AdapterProperties
{
    /**
     * Shared by the whole process. Each load adds to it, so keys that a later file lacks keep
     * their earlier values.
     */
    private static Properties props = new Properties();

    public static void loadProperties(String file) throws IOException
    {
        try(FileInputStream in = new FileInputStream(file))
        {
            props.load(in);
        }
    }

    public static String getCustomerID()
    {
        return props.getProperty("CustomerID");
    }

    // "LOG" logs each event, "CEP" sends it; both may be set, comma separated
    public static String getLoopControl()
    {
        return props.getProperty("LoopControl");
    }

    // Real-time mode: each event first goes to the ETL adapter for its event id
    public static boolean getEnableRT()
    {
        // A missing key or any value other than "true", in any case, gives false.
        return Boolean.parseBoolean(props.getProperty("EnableRT"));
    }

    public static String getGangliaHost()
    {
        return props.getProperty("GangliaHost");
    }

    public static int getGangliaPort()
    {
        // A missing or non-numeric port throws NumberFormatException.
        return Integer.parseInt(props.getProperty("GangliaPort"));
    }

    public static String getCepHost()
    {
        return props.getProperty("CepHost");
    }

    public static int getCepPort()
    {
        return Integer.parseInt(props.getProperty("CepPort"));
    }
}
