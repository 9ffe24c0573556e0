/*
 * Picks a concrete profile runner at construction and forwards every ProfileRunner call to it
 * unchanged. Candidates are tried by class name in a fixed order, Tomcat before Jetty, and the
 * first that loads is instantiated with the profile.
 */
package com.atlassian.manager;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.util.DebugClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProfileRunnerWrapper implements ProfileRunner
{
	private final Log log = LogFactory.getLog(AbstractProfileRunner.class);
  private final ProfileRunner delegate;

  public ProfileRunnerWrapper(Profile profile)
  {
    this.delegate = findProfileRunnerClass(profile);
  }

  private ProfileRunner findProfileRunnerClass(Profile profile)
  {
    String[] classes = new String[] {"com.atlassian.manager.TomcatProfileRunner", "com.atlassian.manager.JettyProfileRunner"};
    Class runnerClass = null;
    String className = null;
    // Stops at the first name that loads; if none loads, className is left at the last name tried,
    // and that is what gets logged.
    for (int i = 0; i < classes.length && runnerClass == null; i++)
    {
      className = classes[i];
      runnerClass = findClass(className);
    }

    log.info("using profile runner [ " + className + " ]");

    if (runnerClass != null)
    {
      try
      {
        Constructor constructor = runnerClass.getConstructor(Profile.class);
        // The class needs a public constructor taking a Profile and must extend
        // AbstractProfileRunner; a failed cast or a constructor error is logged by the general
        // catch and ends in the Error below.
        return (AbstractProfileRunner) constructor.newInstance(profile);
      }
      catch (NoSuchMethodException e)
      {
        log.error("invalid profile runner found [ " + className + " ]: no valid constructor found");
      }
      catch (Exception e)
      {
          log.error("could not create profile runner [ " + className + " ]: " + e.getMessage(), e);
      }
    }

    throw new Error("could not find valid profile runner");
  }

  private Class<?> findClass(String name)
  {
    try
    {
      // A new DebugClassLoader is made for each lookup, with the thread's context loader as
      // parent; a missing class yields null so the next candidate is tried.
      DebugClassLoader classLoader = new DebugClassLoader("wrapper", Thread.currentThread().getContextClassLoader());
      return classLoader.loadClass(name);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }    
  }

  public void createContainer()
  {
    delegate.createContainer();
  }

  public void start()
  {
    delegate.start();
  }

  public void stop()
  {
    delegate.stop();
  }

  public Profile getProfile()
  {
    return delegate.getProfile();
  }

  public void beforeDeploy()
  {
    delegate.beforeDeploy();
  }

  public void afterDeploy()
  {
    delegate.afterDeploy();
  }

  public void stopContainer()
  {
    delegate.stopContainer();
  }

  public void createContext()
  {
    delegate.createContext();
  }

  public void deployWar(File webappDir, String context, File war)
  {
    delegate.deployWar(webappDir, context, war);
  }
}
