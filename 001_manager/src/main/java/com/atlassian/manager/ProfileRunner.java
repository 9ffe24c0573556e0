/*
 * Contract for running a profile in a web container; start and stop drive the run, and the other
 * methods are hooks called along the way.
 */
package com.atlassian.manager;

import com.atlassian.manager.profile.Profile;

import java.io.File;

public interface ProfileRunner
{
	void createContainer();

	void start();
	void stop();

	Profile getProfile();

	void beforeDeploy();
	void afterDeploy();
  void stopContainer();
  void createContext();
  void deployWar(File webappDir, String context, File war);
}
