/*
 * Runs one profile's lifecycle for a container-specific subclass. start resolves each enabled
 * application to a war file. It then, in a fixed order, creates the naming context, starts a JOTM
 * transaction manager, creates the container, binds data sources, extracts each war under the work
 * directory and passes it to the subclass's deployWar hook. stop shuts down the transaction
 * manager and then the container. Subclasses supply createContainer and override the empty hooks,
 * bindToContext included.
 */
package com.atlassian.manager;

import com.atlassian.manager.application.Application;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.resolver.ResolverList;
import com.atlassian.manager.util.ClassLoaderList;
import com.atlassian.manager.util.JarClassLoader;
import com.atlassian.manager.util.UnZipper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.objectweb.jotm.Jotm;

public abstract class AbstractProfileRunner implements ProfileRunner
{
	private final Log log = LogFactory.getLog(AbstractProfileRunner.class);
	/**
	 * Set by startTransactionManager and cleared by stopTransactionManager; starting twice, or
	 * stopping while it is null, throws IllegalStateException.
	 */
	private Jotm jotm;
	private static final String JNDI_USERTRANSACTION = "java:comp/env/UserTransaction";
	private final ResolverList resolvers;
	
	protected final ContainerSettings containerSettings;
	protected final Profile profile;
	
	public void beforeDeploy()
	{		
	}
	
	public void afterDeploy()
	{		
	}
	
	public void stopContainer()
	{		
	}
	
	public void createContext()
	{		
	}
	
	public void deployWar(File webappDir, String context, File war)
	{		
	}

	public AbstractProfileRunner(Profile profile)
	{
		this.profile = profile;
		this.resolvers = new ResolverList(profile);
		this.containerSettings = new ContainerSettings(profile);
	}
	
	public final void start()
	{
		log.info("starting profile [ " + profile.getName() + " ]");
		
    List<File> classpath = profile.getExtraClasspath();

    ClassLoader classLoader;
    // Each jar gets its own JarClassLoader, gathered in a ClassLoaderList; a file whose URL cannot
    // be built is logged and left out rather than stopping the start.
    if (classpath != null && !classpath.isEmpty())
    {
			ClassLoaderList classLoaderList = new ClassLoaderList();
			for (File file : classpath)
			{
				try
        {
          classLoaderList.addClassLoader(new JarClassLoader(file.toURI().toURL()));
        }
        catch (MalformedURLException e)
        {
           log.error("could not create URL to [ " + file.getAbsolutePath() + " ] to add to classpath");
        }
			}
      classLoader = classLoaderList;

      // make the extra classpath entries visible to the current thread
      Thread.currentThread().setContextClassLoader(classLoader);
    }
    else
    {
      classLoader = Thread.currentThread().getContextClassLoader();
    }

		List<Application> applications = profile.getEnabledApplications();
		Map<Application, File> wars = new HashMap<Application, File>();
		for (Application application : applications)
		{
			// Applications whose artifact resolves to null are logged and skipped; if none resolve
			// at all, start fails before any container work begins.
			File warFile = resolvers.resolve(application.getArtifact());
			if (warFile == null)
			{
				log.error("application [ " + application.getClass().getName() + " ] did not resolve to any file and will not be deployed");
				continue;
			}
			wars.put(application, warFile);
		}
		
		if (wars.isEmpty())
			throw new RuntimeException("Nothing to deploy");
		
		createContext();
		startTransactionManager();
		createContainer();

		// Loops over all enabled applications, including those skipped above, so their data
		// sources are still bound and beforeStartContainer still runs. Each data source is given
		// the loader chosen above, so it sees the extra-classpath jars when any were configured.
		for (Application application : applications)
		{
			DatabaseSettings dbSettings = application.getDatabaseSettings();
			if (dbSettings != null)
			{
				bindToContext(dbSettings.getJndiName(), dbSettings.getDataSource(classLoader));
			}
			
			String context = application.getContext();
			application.beforeStartContainer(context, getDeploymentDir(context), profile.getWorkDir());
		}

		beforeDeploy();
		
		// HashMap iteration order is unspecified, so wars are deployed in no fixed order relative
		// to the profile's application list.
		for (Map.Entry<Application, File> entry : wars.entrySet())
		{
			Application application = entry.getKey();
			File file = entry.getValue();

			deployWar(application.getContext(), file);
			application.afterDeployWar(application.getContext(), getDeploymentDir(application.getContext()), profile.getWorkDir());
		}
		
		afterDeploy();
	}
	
	public final void stop()
	{
		log.info("stopping profile [ " + profile.getName() + " ]");
		// If no transaction manager is running, this throws IllegalStateException and
		// stopContainer is not reached.
		stopTransactionManager();
		stopContainer();
	}

	/**
	 * Binds a value at the given JNDI name; subclasses provide the naming context.
	 *
	 * @param jndiName JNDI location ie: java:comp/env/foo
	 * @param value the object to bind
	 */
	protected void bindToContext(String jndiName, Object value)
	{
	}

	private synchronized void stopTransactionManager()
	{
		if (jotm != null)
		{
			jotm.stop();
			jotm = null;
		}
		else
			throw new IllegalStateException("Transaction manager not running");
	}
	
	private synchronized void startTransactionManager()
	{
		if (jotm == null)
		{	
			try
			{
				jotm = new Jotm(true, true);
				bindToContext(JNDI_USERTRANSACTION, jotm.getUserTransaction());
			}
			catch (NamingException e)
			{
				throw new RuntimeException("Could not create transaction manager", e);
			}
		}
		else
			throw new IllegalStateException("Transaction manager already started");
	}

	/**
	 * Extracts the war only when the deployment directory does not exist yet; an existing
	 * directory is reused as it stands, so a changed war is not re-extracted. A path that exists
	 * as a plain file fails with a RuntimeException.
	 */
	protected final void deployWar(String context, File war)
	{
		File webappDir = getDeploymentDir(context);
		
		if (!webappDir.exists())
		{
			webappDir.mkdirs();
			
			UnZipper unzipper = new UnZipper();

			try
			{
				unzipper.execute(war, webappDir);
			}
			catch (IOException e)
			{
				throw new RuntimeException("Could not extract application war [ " + war.getAbsolutePath() + " ]", e);
			}
		}
		
		if (!webappDir.isDirectory())
			throw new RuntimeException("webapp dir [ " + webappDir.getAbsolutePath() + " ] is not a directory");
		
		deployWar(webappDir, context, war);
	}

	/**
	 * Built by string concatenation, e.g. work dir /tmp/w and context app give /tmp/w/webapps/app.
	 */
	protected File getDeploymentDir(String context)
	{
		return new File(profile.getWorkDir() + "/webapps/" + context);
	}

	public Profile getProfile()
	{
		return profile;
	}
}
