/*
 * Holds deployment settings as objects in a concurrent map, with typed getters that convert when
 * read, and loads or saves them as a key=value file. Values set in code keep their type, while
 * values from a file or a Properties argument arrive as strings, so getPropertyInt accepts either
 * a Number or numeric text. load() and save() find the file the same way DefaultProperties does,
 * but save writes through dump.
 */
package com.atlassian.manager.deployment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * deployment properties
 * <p/>
 *
 */
public class ManagedDeploymentPropertiesOld
{


    private static Logger log = Logger.getLogger(ManagedDeploymentPropertiesOld.class);

    /**
     * ConcurrentHashMap rejects null keys and values, so setProperty with null throws
     * NullPointerException. An unset property can only be an absent key.
     */
    private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();

    private String name;


    public ManagedDeploymentPropertiesOld(String name)
    {
        this.name = name;
    }

    public ManagedDeploymentPropertiesOld(Properties properties, String name)
    {
        this.name = name;
        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
            setProperty((String) entry.getKey(), entry.getValue());
        }
    }

    public Object getProperty(String key)
    {
        return properties.get(key);
    }

    public String getPropertyString(String key)
    {
        Object o = getProperty(key);
        // Any stored object becomes text through String.valueOf; for example, an Integer 8080
        // gives the string 8080.
        return o == null ? null : String.valueOf(o);
    }

    public String getPropertyString(String key, String defaultValue)
    {
        String s = getPropertyString(key);
        return s == null ? defaultValue : s;
    }

    public File getPropertyFile(String key)
    {
        String s = getPropertyString(key);
        return s == null ? null : new File(s);
    }

    public URL getPropertyURL(String key) throws MalformedURLException
    {
        String s = getPropertyString(key);
        return s == null ? null : new URL(s);
    }


    /**
     * A missing key reaches convert as null, which is not a Number, so parseInt of the text null
     * throws NumberFormatException instead of returning null.
     */
    public Integer getPropertyInt(String key) throws NumberFormatException
    {
        return convert(getProperty(key));
    }

    /**
     * Only an absent key yields the default. A value that is present but not numeric still throws.
     */
    public int getPropertyInt(String key, int defaultValue) throws NumberFormatException
    {
        Object val = getProperty(key);
        if (val == null)
        {
            return defaultValue;
        }
        return convert(val);
    }

    /**
     * A Number is narrowed with intValue, so 3.9 gives 3. Anything else must be plain integer
     * text: 42 parses, but 42.0 or text with surrounding spaces throws.
     */
    private int convert(Object val) throws NumberFormatException
    {
        if (val instanceof Number)
        {
            return ((Number) val).intValue();
        }
        else
        {
            return Integer.parseInt(String.valueOf(val));
        }
    }


    public void setProperty(String key, Object val)
    {
        properties.put(key, val);
    }

    /**
     * Merges into the map: keys in the stream overwrite matching ones with string values, and
     * other entries are kept.
     */
    public void load(InputStream in) throws IOException
    {
        Properties loadedProperties = new Properties();
        loadedProperties.load(in);
        for (Map.Entry<Object, Object> e : loadedProperties.entrySet())
        {
            setProperty((String) e.getKey(), e.getValue());
        }
    }

    public boolean hasProperty(String key)
    {
        return properties.containsKey(key);
    }

    /**
     * Returns a new, empty Properties on every call.
     */
    public Properties getSystemProperties()
    {
        return new Properties();
    }

    /**
     * True only when every key is present; an empty argument list gives true.
     */
    public boolean checkProperties(String... keys)
    {
        for (String key : keys)
        {
            if (!properties.containsKey(key))
            {
                return false;
            }
        }
        return true;
    }


    public boolean containsKey(String key)
    {
        return properties.containsKey(key);
    }


    /**
     * For example, with temp.dir unset and java.io.tmpdir set to /tmp, the result is
     * /tmp/atlassian-manager/. The directory is not created here.
     */
    public File getWorkDir()
    {
        String tempDir = getPropertyString(SystemPropertySet.PROP_TEMP_DIR);
        if (tempDir == null)
        {
            tempDir = System.getProperty("java.io.tmpdir") + "/atlassian-manager/";
        }
        return new File(tempDir);
    }

    public void dump(PrintStream out)
    {
        // ConcurrentHashMap iteration is weakly consistent, so entries put during the dump may or
        // may not be written.
        synchronized (properties)
        {
            for (Map.Entry<String, Object> e : properties.entrySet())
            {
                // Writes key=value lines with backslashes doubled, so load reads them back as
                // written. Keys containing '=' or ':' still do not round-trip.
                out.println(e.getKey() + "=" + String.valueOf(e.getValue()).replace("\\", "\\\\"));
            }
            out.flush();
        }
    }

    /**
     * Picks the target file as DefaultProperties.save does, but writes through dump. The output is
     * plain key=value lines in map order.
     */
    public void save()
    {
        String propertiesFileName = System.getProperty(name + ".properties", name + ".properties");
        File propertiesFile = new File(propertiesFileName);
        if (!propertiesFile.exists() || !propertiesFile.canWrite())
        {
            String dir = System.getProperty("user.home") + "/.aam";
            propertiesFile = new File(dir, propertiesFileName);
            File d = new File(dir);
            if (!d.exists())
            {
                if (!d.mkdirs())
                {
                    log.warn("could not create directory for properties file [ " + dir + " ]");
                }
            }


        }
        try
        {
            PrintStream out = new PrintStream(new FileOutputStream(propertiesFile), true);
            dump(out);
            out.close();
        }
        catch (FileNotFoundException e)
        {
            log.warn("properties file [ " + propertiesFile.getAbsolutePath() + " ] can't be written to", e);
        }
    }

    /**
     * Searches in the same order as DefaultProperties.load and merges the loaded values as
     * strings.
     */
    public void load()
    {
        String propertiesFileName = System.getProperty(name + ".properties", name + ".properties");
        File propertiesFile = new File(propertiesFileName);
        InputStream in = null;
        if (!propertiesFile.exists())
        {
            log.debug("properties file [ " + propertiesFileName + " ] not found, trying home directory");
            propertiesFile = new File(System.getProperty("user.home") + "/.aam", propertiesFileName);
        }

        if (!propertiesFile.canRead())
        {
            log.warn("properties file [ " + propertiesFileName + " ] can't be read");
        }
        else
        {
            try
            {
                in = new FileInputStream(propertiesFile);
            }
            catch (IOException e)
            {
                log.error("error opening properties file [ " + propertiesFile + " ]", e);
            }
        }

        if (in == null)
        {
            log.error("properties file [ " + propertiesFile.getAbsoluteFile() + " ] not found using defaults");

            in = getClass().getClassLoader().getResourceAsStream(propertiesFileName);
        }

        if (in != null)
        {
            try
            {
                load(in);
                in.close();
            }
            catch (IOException e)
            {
                log.error("error reading properties file", e);
            }
        }
    }

}
