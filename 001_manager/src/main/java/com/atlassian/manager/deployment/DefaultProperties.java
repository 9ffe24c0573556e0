/*
 * Keeps string properties in one java.util.Properties and loads them from, or saves them to, a
 * properties file. load() and save() take the file name from the instance name, and a system
 * property of the same name can override it. They search the working directory, then ~/.aam, and
 * load() also searches the classpath. Loading merges entries into what is already held, and the
 * inherited int and boolean accessors go through the same string get and set. Read and write
 * failures are logged, not thrown.
 */
package com.atlassian.manager.deployment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class DefaultProperties extends AbstractManagedProperties implements ManagedProperties
{


    private static Logger log = Logger.getLogger(DefaultProperties.class);

    private final Properties properties = new Properties();

    /**
     * Base of the file name and of the system property that overrides it. The no-argument
     * constructor leaves it empty, which gives the file name .properties.
     */
    private final String name;

    public DefaultProperties(String name)
    {
        this.name = name;
    }

    public DefaultProperties()
    {
        this.name = "";
    }

    /**
     * Builds a new list on each call, in the hash order of Properties, so callers can change it
     * without touching the store.
     */
    public List<String> getPropertyNames()
    {
        List<String> names = new ArrayList<String>();
        for (Object key : properties.keySet())
        {
            names.add(String.valueOf(key));
        }
        return names;
    }


    public String getPropertyString(String key, String defaultValue)
    {
        return properties.getProperty(key, defaultValue);
    }

    public String getPropertyString(String key)
    {
        return properties.getProperty(key);
    }


    public void setPropertyString(String key, String value)
    {
        properties.setProperty(key, value);
    }

    /**
     * Reads an explicit file instead of the name-derived one. A missing file also fails canRead,
     * so an error and a warning are both logged and nothing is read.
     */
    public void load(File propertiesFile)
    {


        InputStream in = null;
        try
        {
            if (!propertiesFile.exists())
            {
                log.error("properties file [ " + propertiesFile.getName() + " ] not found");
            }
            if (!propertiesFile.canRead())
            {
                log.warn("properties file [ " + propertiesFile.getName() + " ] can't be read");
            }
            else
            {
                in = new FileInputStream(propertiesFile);
            }
            if (in != null)
            {
                load(in);
                in.close();
            }

        }
        catch (IOException e)
        {
            // Read failures are logged, not rethrown. Nothing from this file is merged, because
            // entries are copied only after the whole stream has parsed.
            log.error("error reading properties file [ " + propertiesFile + " ]", e);
            IOUtils.closeQuietly(in);

        }
    }

    public void load()
    {
        // For example, with name aam the system property aam.properties gives the file name if it
        // is set, otherwise aam.properties; it is looked up relative to the working directory
        // first.
        String propertiesFileName = System.getProperty(name + ".properties", name + ".properties");
        File propertiesFile = new File(propertiesFileName);
        InputStream in = null;
        if (!propertiesFile.exists())
        {
            log.debug("properties file [ " + propertiesFileName + " ] not found, trying home directory");
            // Only a missing file moves the search to ~/.aam. A file that exists but can't be read
            // goes straight to the classpath fallback.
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
            // The resource is looked up under the same file name. If it is not found either, the
            // values already held stay unchanged.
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
                IOUtils.closeQuietly(in);
            }
        }
    }


    /**
     * Parses into a fresh Properties before copying. Properties.load yields only string keys and
     * values, so the casts hold.
     */
    private void load(InputStream in) throws IOException
    {
        Properties loadedProperties = new Properties();
        loadedProperties.load(in);
        for (Map.Entry<Object, Object> e : loadedProperties.entrySet())
        {
            setPropertyString((String) e.getKey(), (String) e.getValue());
        }
    }

    /**
     * Uses the working-directory file only if it exists and is writable, otherwise the file in
     * ~/.aam. If mkdirs fails, the write that follows fails with FileNotFoundException, which is
     * logged.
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
            // store escapes special characters and writes a comment header, so load reads the
            // values back unchanged.
            properties.store(out, "");
            out.close();
        }
        catch (FileNotFoundException e)
        {
            log.warn("properties file [ " + propertiesFile.getAbsolutePath() + " ] can't be written to", e);
        }
        catch (IOException e)
        {
            log.warn("properties file [ " + propertiesFile.getAbsolutePath() + " ] can't be written to", e);
        }

    }

    public void save(File propertiesFile)
    {

        try
        {
            log.info("saving properties [ " + propertiesFile.getAbsolutePath() + " ]");
            // Parent directories are created only for a new file that has a parent. A bare file
            // name is written in the working directory.
            if (!propertiesFile.exists() && propertiesFile.getParentFile() != null)
            {
                propertiesFile.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(propertiesFile);
            properties.store(new PrintStream(out, true), "");
            IOUtils.closeQuietly(out);

        }
        catch (FileNotFoundException e)
        {
            log.warn("properties file [ " + propertiesFile.getAbsolutePath() + " ] can't be written to", e);
        }
        catch (IOException e)
        {
            log.warn("properties file [ " + propertiesFile.getAbsolutePath() + " ] can't be written to", e);
        }

    }

}
