/*
 * Keeps a list of named services with home directories and persists it in aam.properties under
 * prefix + "/etc/aam". The constructor loads that file if it exists, or else tries to create its
 * directory. addService appends to the in-memory list and rewrites the whole file. The comma list
 * in the "services" key gives the order, and each name's home comes from "service.<name>.home",
 * defaulting to an empty string. List reads and writes are synchronized on the instance.
 */
package com.atlassian.manager.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemVServiceManager implements ServiceManager
{
    private static final Log log = LogFactory.getLog(SystemVServiceManager.class);

    private String prefix = "";
    private File configFile;
    private Properties properties;

    final private List<Service> services = new ArrayList<Service>();

    public SystemVServiceManager()
    {
        // An empty prefix puts the file at /etc/aam/aam.properties.
        this("");
    }

    public SystemVServiceManager(String prefix)
    {
        configFile = new File(prefix + "/etc/aam", "aam.properties");
        properties = new Properties();
        if (configFile.exists())
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(configFile);
                properties.load(in);
                String services = properties.getProperty("services", "");
                // Names are split on commas and trimmed, so the "a, b" written by saveProperties
                // reads back as a and b; an empty or missing key yields no services.
                StringTokenizer tok = new StringTokenizer(services, ",");
                while (tok.hasMoreTokens())
                {
                    // the list is saved with ", " between names
                    String service = tok.nextToken().trim();
                    String home = properties.getProperty("service." + service + ".home", "");
                    this.services.add(new Service(service, home));
                }
            }
            catch (IOException e)
            {
                // A read failure is only logged, and services parsed before it stay in the list.
                log.error("can't load properties file", e);
            }
            finally
            {
                IOUtils.closeQuietly(in);
            }
        }
        else
        {
            File parent = configFile.getParentFile();
            if (!parent.exists())
            {
                // A mkdirs failure is logged, not thrown; a later save then fails to open the file
                // and also just logs.
                if (!(parent.mkdirs() && parent.exists() && parent.isDirectory()))
                {
                    log.error("could not create config directory [ " + parent.getAbsolutePath() + " ]");
                }
            }
        }
    }

    public synchronized List<Service> getServices()
    {
        // Callers get a copy, so their changes never touch the list outside the lock.
        return new ArrayList<Service>(services); // make a copy
    }

    public synchronized void addService(Service service)
    {
        // There is no duplicate check: adding a name twice lists it twice, and its home key keeps
        // the last value.
        services.add(service);
        properties.put("service." + service.getName() + ".home", service.getHome());
        saveProperties();
    }

    private void saveProperties()
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(configFile);
            // store the services
            StringBuffer servicesList = new StringBuffer();
            // Joins names with ", "; for services a and b the key becomes "a, b".
            for (Iterator<Service> it = services.iterator(); it.hasNext();)
            {
                Service service = it.next();
                servicesList.append(service.getName());
                if (it.hasNext())
                {
                    servicesList.append(", ");
                }
            }
            properties.put("services", servicesList.toString());
            properties.store(out, "aam.properties");
            out.flush();
        }
        catch (IOException e)
        {
            log.error("can't save properties file", e);
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
    }
}
