package com.atlassian.manager;

import com.atlassian.manager.jndi.JNDIContextFactory;
import com.atlassian.manager.profile.Profile;

import java.io.File;

import javax.naming.Context;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Runs a profile's applications in an embedded Tomcat, with the project's own JNDI: every binding
 * goes through JNDIContextFactory, so each later new InitialContext() sees it.
 */
public class TomcatProfileRunner extends AbstractProfileRunner
{
	private Tomcat tomcat;

	public TomcatProfileRunner(Profile profile)
	{
		super(profile);
	}

	public void createContext()
	{
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JNDIContextFactory.class.getName());
	}

	protected void bindToContext(String jndiName, Object value)
	{
		JNDIContextFactory.put(jndiName, value);
	}

	public void createContainer()
	{
		tomcat = new Tomcat();
		tomcat.setBaseDir(new File(profile.getWorkDir(), "tomcat").getAbsolutePath());
		// the applications see the container's classes (JSP among them) however the manager was started
		tomcat.getServer().setParentClassLoader(getClass().getClassLoader());
		tomcat.setPort(containerSettings.getHttpPort());
		// a port that is taken fails the start instead of only being logged
		tomcat.getConnector().setThrowOnFailure(true);

		Connector ajp = new Connector("AJP/1.3");
		ajp.setPort(containerSettings.getAjpPort());
		ajp.setThrowOnFailure(true);
		ajp.setProperty("secretRequired", "false");
		tomcat.getService().addConnector(ajp);
	}

	public void deployWar(File webappDir, String context, File war)
	{
		StandardContext webapp = (StandardContext) tomcat.addWebapp("/" + context, webappDir.getAbsolutePath());
		// lookups from the application go to the project's JNDI, not Tomcat's
		webapp.setUseNaming(false);
		// only the application's own jars are scanned, not the manager's class path
		((StandardJarScanner) webapp.getJarScanner()).setScanClassPath(false);
	}

	public void afterDeploy()
	{
		try
		{
			tomcat.start();
		}
		catch (LifecycleException e)
		{
			// frees the connectors that did bind, as no stop follows a failed start
			stopContainer();
			throw new RuntimeException("Could not start container", e);
		}
	}

	public void stopContainer()
	{
		try
		{
			tomcat.stop();
			tomcat.destroy();
		}
		catch (LifecycleException e)
		{
			throw new RuntimeException("Could not stop container", e);
		}
	}
}
