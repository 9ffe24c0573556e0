/*
 * Reads the container's HTTP and AJP ports from managed properties, falling back to 8080 and 8009
 * when a key is absent or not an integer, e.g. a value of abc for the HTTP port gives 8080.
 */
package com.atlassian.manager;

import com.atlassian.manager.deployment.ManagedProperties;

public class ContainerSettings
{
	private int httpPort;
	private int ajpPort;
	
	public ContainerSettings(ManagedProperties properties)
	{
		this.httpPort = getIntProperty(properties, 8080, "container.http.port");
		this.ajpPort = getIntProperty(properties, 8009, "container.ajp.port");
	}

	private int getIntProperty(ManagedProperties properties, int defaultValue, String key)
	{
		try
		{
			return Integer.parseInt(properties.getPropertyString(key, String.valueOf(defaultValue)));
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}
	
	public int getHttpPort()
	{
		return httpPort;
	}

	public int getAjpPort()
	{
		return ajpPort;
	}
}
