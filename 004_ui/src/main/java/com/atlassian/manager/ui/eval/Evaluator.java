/*
 * Launches the evaluation edition of the manager. main reads the evaluator.application system
 * property (default confluence) and builds one Profile with a name, a work directory per version,
 * a home and a context for that product. It then turns off close confirmation and settings saving,
 * and hands the profile and a type key to run. run creates an evaluator frame factory, shows the
 * MainFrame built with it, then asks the factory to start the profile. On Windows it tries the
 * Plastic 3D look and feel first and keeps the default if that throws.
 */
package com.atlassian.manager.ui.eval;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.ConnectionAdapter;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.MainFrame;
import com.atlassian.manager.ui.Settings;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

/**
 * <p/>
 * A main class for launching Evaluator Manager
 */
public class Evaluator
{

    public static void main(String[] args)
    {
        if (System.getSecurityManager() != null)
        {
            System.setSecurityManager(null);
        }

        // Set the look and feel
        if (SystemUtils.IS_OS_WINDOWS)
        {
            try
            {
                UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            }
            catch (Exception e)
            {
                // Keep the default look and feel
            }
        }

        // Get the application
        String application = System.getProperty("evaluator.application", "confluence");
        // The profile starts with only the evaluator.application property; each recognised branch
        // below adds the name, work dir, version, home and context.
        String name = null;
        String type = null;
        final Profile profile = new Profile();
        profile.setPropertyString("evaluator.application", application);
        // Only confluence, jira, bamboo and crowd are matched; any other value leaves name and
        // type null and the profile unnamed, and run still goes ahead with a null type.
        if (application.equals("confluence"))
        {
            type = "type.confluence";
            name = "Confluence Evaluation";
            String version = System.getProperty("confluence.version", "3.1-SNAPSHOT");
            profile.setName(name);
            // With confluence.version unset, the work dir is the platform's default work dir path
            // followed by /confluence/3.1-SNAPSHOT, so each product and version gets its own
            // directory.
            profile.setPropertyString("work.dir", PlatformManager.getPlatform().getDefaultWorkDir().getPath() + "/confluence/" + version);
            profile.setPropertyString("confluence.version", version);
            profile.setPropertyString("confluence.home", "confluence-home");
            profile.setPropertyString("confluence.context", application);
        }
        else if (application.equals("jira"))
        {
            type = "type.jira";
            name = "JIRA Evaluation";
            String version = System.getProperty("jira.version", "3.13.5");
            profile.setName(name);
            profile.setPropertyString("work.dir", PlatformManager.getPlatform().getDefaultWorkDir().getPath() + "/jira/" + version);
            profile.setPropertyString("jira.version", version);
            profile.setPropertyString("jira.home", "jira-home");
            profile.setPropertyString("jira.context", application);
        }
        else if (application.equals("bamboo"))
        {
            type = "type.bamboo";
            name = "Bamboo Evaluation";
            String version = System.getProperty("bamboo.version", "2.2.4");
            profile.setName(name);
            profile.setPropertyString("work.dir", PlatformManager.getPlatform().getDefaultWorkDir().getPath() + "/bamboo/" + version);
            profile.setPropertyString("bamboo.version", version);
            profile.setPropertyString("bamboo.home", "bamboo-home");
            profile.setPropertyString("bamboo.context", application);
        }
        else if (application.equals("crowd"))
        {
            type = "type.crowd";
            name = "Crowd Evaluation";
            String version = System.getProperty("crowd.version", "2.0.0");
            profile.setName(name);
            profile.setPropertyString("work.dir", PlatformManager.getPlatform().getDefaultWorkDir().getPath() + "/crowd/" + version);
            profile.setPropertyString("crowd.version", version);
            profile.setPropertyString("crowd.home", "crowd-home");
            profile.setPropertyString("crowd.context", application);
        }

        // Set defaults which make sense for evaluator
        Settings.getInstance().setConfirmClose(false);
        Settings.getInstance().setSaveSettings(false);

        new Evaluator(profile, type).run();

    }

    private Profile profile;

    private String applicationType;

    public Evaluator(Profile profile, String applicationType)
    {
        this.profile = profile;
        this.applicationType = applicationType;
    }

    /**
     * The factory must exist before MainFrame.createInstance receives it, and the profile is
     * started only after the frame has been created and made visible.
     */
    public void run()
    {
        // Evaluator-specific main frame
        EvaluatorMainFrameFactory factory = new EvaluatorMainFrameFactory(profile, applicationType, new ConnectionAdapter()
        {
            public void connectionStopped(Connection c)
            {
            }
        });

        // Create and show the frame
        MainFrame.createInstance(factory).setVisible(true);

        // Build/configure and start the profile
        factory.startProfile();

    }

}
