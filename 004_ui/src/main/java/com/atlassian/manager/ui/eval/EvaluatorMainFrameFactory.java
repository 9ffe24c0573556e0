/*
 * Builds the evaluator's window: a dark title banner, a status line, a card area that switches
 * between a spinner, a download/unzip progress panel and a panel showing the running application's
 * URL, and a row of buttons, plus a separate log window. The constructor puts the profile into an
 * in-memory profile manager, opens a local connection over it, and registers the download, unzip
 * and connection listeners that drive those widgets. Those listeners touch components that
 * addComponents creates, so addComponents must run before startProfile starts the connection.
 * Before start-up a listener picks the container HTTP port; once the connection has started, the
 * URL is shown and the browser button is enabled.
 */
package com.atlassian.manager.ui.eval;

import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.ConnectionAdapter;
import com.atlassian.manager.connection.ConnectionState;
import com.atlassian.manager.connection.LocalConnection;
import com.atlassian.manager.deployment.DefaultProperties;
import com.atlassian.manager.deployment.ManagedProperties;
import com.atlassian.manager.icon.Icons;
import com.atlassian.manager.profile.MemoryProfileManager;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.ActionManager;
import com.atlassian.manager.ui.GridBagHelper;
import com.atlassian.manager.ui.MainFrameFactory;
import com.atlassian.manager.ui.Resources;
import com.atlassian.manager.ui.spinner.SpinnerPanel;
import com.atlassian.manager.util.DebugDownloadListener;
import com.atlassian.manager.util.DebugUnZipListener;
import com.atlassian.manager.util.URLDownloader;
import com.atlassian.manager.util.UnZipper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MainFrame factory for the main evaluator frame.
 */
public class EvaluatorMainFrameFactory implements MainFrameFactory
{
    private final Log log = LogFactory.getLog(EvaluatorMainFrameFactory.class);
    /**
     * The one profile this window runs. Its name is the window title and the name startProfile
     * starts, and its container.http.port and evaluator.application properties make up the URL
     * shown once it is running.
     */
    private Profile profile;
    private String applicationType;
    /**
     * Shows the starting text until the connectionStarted listener replaces it with the running
     * text.
     */
    private JLabel statusLabel;
    private LocalConnection connection;
    /**
     * Separate window holding logArea, hidden at first. The View Log button toggles it; its bounds
     * are saved in updateProperties and restored in addComponents.
     */
    private JFrame logFrame;
    private LogPanel logArea;
    /**
     * This bar and the three labels below are shared by the download and unzip listeners. Both
     * listeners set the bar's maximum to 100 and feed it whole percentages.
     */
    private JProgressBar progressBar;
    private JLabel progressDescription;
    private JLabel progressSpeedLabel;
    private JLabel progressRemainingLabel;
    /**
     * Stays disabled until the connection reports it has started, so it cannot be pressed before a
     * URL exists.
     */
    private JButton openBrowserButton;
    /**
     * These card keys are used both when adding panels to cardPanel and when calling
     * cardLayout.show. If a key passed to show matches no added card, CardLayout does nothing.
     */
    private static final String CARD_PROGRESS = "progress";
    private static final String CARD_SPINNER = "spinner";
    private static final String CARD_DETAILS = "details";
    private CardLayout cardLayout;
    private JPanel cardPanel;
    private JLabel linkLabel;

    /**
     * Fallback used by getHostName when the local host name cannot be resolved.
     */
    private static final String DEFAULT_HOSTNAME = "localhost";


    /**
     * connectionListener may be null. A non-null listener is added to the connection before this
     * class's own listeners.
     */
    public EvaluatorMainFrameFactory(Profile profile, final String applicationType, ConnectionAdapter connectionListener)
    {
        this.profile = profile;
        this.applicationType = applicationType;

        logFrame = new JFrame(Resources.getString("log.title"));
        logFrame.setVisible(false);
        logFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        logArea = new LogPanel();
        logFrame.getContentPane().add(new JScrollPane(logArea));


        // Properties are loaded into the profile before it is registered. The manager holds just
        // this profile, so the connection can find it by the name startProfile passes.
        MemoryProfileManager profileManager = new MemoryProfileManager();
        profile.loadProperties("evaluation.properties");
        profileManager.addProfile(profile);


        connection = new LocalConnection("Evaluator Connecton", profileManager);
        if (connectionListener != null)
        {
            connection.addListener(connectionListener);
        }

        // Registered on the URLDownloader class rather than on an instance, so a download started
        // anywhere in the process drives this window's progress card. Each callback posts its
        // Swing updates with invokeLater.
        URLDownloader.addStaticListener(new DebugDownloadListener()
        {
            public void start(final URL url, File targetDir)
            {
                // on the event queue
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Shows only the last path segment of the URL; for example, a URL ending
                        // in /dist/app.zip gives app.zip.
                        progressDescription.setText(Resources.getString("download.description",
                                new File(url.getFile()).getName()));

                        cardLayout.show(cardPanel, CARD_PROGRESS);
                        // A 0 to 100 scale lets fractional progress be stored as a whole
                        // percentage.
                        progressBar.setMaximum(100);
                    }
                });

                super.start(url, targetDir);
            }

            public void progress(long elapsed, int totalRead, float perc, long size, byte[] buf)
            {
                // The runnable below reads the inherited downloadSpeedString and
                // estimatedTimeString fields, and this superclass call runs before that runnable
                // is posted.
                super.progress(elapsed, totalRead, perc, size, buf);

                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        progressSpeedLabel.setText(downloadSpeedString);
                        progressRemainingLabel.setText(estimatedTimeString);

                        // perc is a fraction of the whole. For example, 0.427 becomes 42, because
                        // the cast truncates rather than rounds.
                        progressBar.setValue((int)(100.0 * perc));
                    }
                });

            }

            public void finish(long elapsed, int totalRead, long size)
            {
                EventQueue.invokeLater(new Runnable()
                {

                    public void run()
                    {
                        // Returns to the spinner card once the file has been read, covering the
                        // time before unpacking or start-up shows anything else.
                        cardLayout.show(cardPanel, CARD_SPINNER);
                    }
                });

                super.finish(elapsed, totalRead, size);
            }


        });


        UnZipper.addStaticListener(
                new DebugUnZipListener()
                {
                    public void start(ZipFile zipFile, File file, File targetDir)
                    {
                        // Speed and time remaining apply only to downloads, so they are blanked
                        // here rather than left showing the last download's figures.
                        progressDescription.setText(Resources.getString("unzip.description", file.getName()));
                        progressSpeedLabel.setText("");
                        progressRemainingLabel.setText("");

                        cardLayout.show(cardPanel, CARD_PROGRESS);
                        progressBar.setMaximum(100);

                        super.start(zipFile, file, targetDir);
                    }

                    public void mkdir(int entry, int totalEntries, String name)
                    {
                        // The cast forces floating-point division. For example, entry 25 of 200
                        // gives 0.125, which the bar shows as 12.
                        double perc = (double) entry / totalEntries;

                        progressBar.setValue((int)(100.0 * perc));

                    }

                    // Uses the same percentage as mkdir, so both directories and files advance the
                    // bar.
                    public void extract(int entry, int totalEntries, String name)
                    {
                        double perc = (double) entry / totalEntries;

                        progressBar.setValue((int)(100.0 * perc));
                    }


                    public void finish(File zipFile)
                    {
                        // Goes back to the spinner once extraction ends.
                        cardLayout.show(cardPanel, CARD_SPINNER);

                        super.finish(zipFile);
                    }
                });

        connection.addListener(new ConnectionAdapter()
        {

            // Chooses the container port before start-up. It reads evaluation.properties from the
            // profile's work directory and uses container.port if that key exists. Otherwise it
            // scans from container.port.low to container.port.high (defaults 8080 and 9090). It
            // then copies the result into the profile as container.http.port and saves the file.
            public void connectionStarting(Profile profile, Connection connection)
            {
                File propertiesFile = new File(profile.getWorkDir(), "evaluation.properties");
                DefaultProperties props = new DefaultProperties();
                props.load(propertiesFile);
                // -1 marks that no port was chosen, so the check below leaves the profile's
                // container.http.port as it was.
                int port = -1;

                // An explicit port is used as it is, without checking that it is free.
                if (props.getPropertyNames().contains("container.port"))
                {
                    port = props.getPropertyInt("container.port", 8080);
                }
                else
                {
                    int scanLow = props.getPropertyInt("container.port.low",8080);
                    int scanHigh = props.getPropertyInt("container.port.high",9090);
                    try
                    {
                        // The scan stops below the upper bound. With the defaults it tries 8080 up
                        // to 9089 and returns the first port it can bind.
                        port = PortScanner.findFreePort(scanLow,scanHigh);
                        // Writing the bounds back stores them in the file even when they came from
                        // the defaults.
                        props.setPropertyInt("container.port.low",scanLow);
                        props.setPropertyInt("container.port.high",scanHigh);
                    }
                    catch (PortScannerException e)
                    {
                        // TODO get the message back to the UI.
                        log.error(e.getMessage());
                    }
                }

                // After a failed scan, the profile keeps whatever container.http.port it already
                // had.
                if (port != -1)
                {
                    profile.setPropertyInt("container.http.port", port);
                }

                // The file is saved on both paths, including after a failed scan.
                props.save(propertiesFile);

            }

            public void connectionStarted(Connection connection)
            {
                openBrowserButton.setEnabled(true);
                statusLabel.setText(Resources.getString("evaluator.running"));

            }

        });
    }

    /**
     * Returns the key
     */
    public String getKey()
    {
        return "evaluator";
    }


    /**
     * Adds the evaluator components to the container.
     *
     * @param container JFrame container
     */
    public void addComponents(Container container, ManagedProperties properties)
    {
        // Stacks four rows in a GridBagLayout: the title banner, the status line, the card panel
        // and the button row, which is anchored to the bottom-right corner. The connection
        // listeners read the widgets created here, which is why this must be called before
        // startProfile.
        Font font = container.getFont().deriveFont(16.0f);
        JPanel titlePanel = new JPanel(new BorderLayout());
        JLabel titleLabel = new JLabel(profile.getName(), SwingConstants.LEFT);
        titleLabel.setIcon(Icons.getIcon(applicationType));
        titleLabel.setFont(font.deriveFont(Font.BOLD));
        titleLabel.setForeground(Color.white);
        titleLabel.setIconTextGap(10);

        titlePanel.setBackground(new Color(0, 51, 102));
        titlePanel.add(titleLabel, BorderLayout.BEFORE_LINE_BEGINS);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        container.setLayout(new GridBagLayout());
        GridBagHelper helper = new GridBagHelper();

        helper.c.anchor = GridBagConstraints.LINE_START;
        helper.c.fill = GridBagConstraints.HORIZONTAL;
        helper.c.insets = new Insets(0, 0, 0, 0);

        // The banner row has zero insets so its background reaches the container's edges. The rows
        // after it get 10-pixel top and side margins.
        container.add(titlePanel, helper.xywxwy(0, 0, 1, 0));


        helper.c.insets = new Insets(10, 10, 0, 10);

        JPanel statusPanel = new JPanel(new BorderLayout());
        statusLabel = new JLabel(Resources.getString("evaluator.starting"));

        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
        statusPanel.add(statusLabel, BorderLayout.BEFORE_LINE_BEGINS);

        container.add(statusPanel, helper.xywxwy(0, 1, 1, 0));


        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));

        openBrowserButton = new JButton(Resources.getString("evaluator.openbrowser"));

        // Its click handler is attached in the connectionStarted listener below, once the URL is
        // known.
        openBrowserButton.setEnabled(false);

        buttonPanel.add(openBrowserButton);


        JButton viewLogButton = new JButton(Resources.getString("evaluator.viewlog"));

        viewLogButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Toggles visibility rather than only showing the window, so the same button also
                // hides the log.
                logFrame.setVisible(!logFrame.isVisible());
            }
        });


        buttonPanel.add(viewLogButton);

        // Uses the exit action from ActionManager, the same one the menu bar's File menu holds.
        buttonPanel.add(new JButton(ActionManager.getAction("action.exit")));

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        // progress;
        cardPanel.add(createProgressPanel(), CARD_PROGRESS);

        // descripion
        cardPanel.add(createDescriptionPanel(), CARD_DETAILS);

        // spinny
        cardPanel.add(createSpinnerPanel(), CARD_SPINNER);

        // The spinner is the first card shown, while the connection is starting.
        cardLayout.show(cardPanel, CARD_SPINNER);

        helper.c.fill = GridBagConstraints.HORIZONTAL;
        helper.c.anchor = GridBagConstraints.LINE_START;
        helper.c.insets = new Insets(10, 10, 0, 10);

        container.add(cardPanel, helper.xywxwy(0, 2, 0, 0));

        helper.c.anchor = GridBagConstraints.LAST_LINE_END;
        helper.c.fill = GridBagConstraints.NONE;

        container.add(buttonPanel, helper.xywxwy(0, 3, 0, 1));

        // Restores the log window's bounds saved by updateProperties. The defaults are 300 by 300
        // at the screen's top-left corner.
        logFrame.setSize(properties.getPropertyInt("evaluator.log.width", 300),
                properties.getPropertyInt("evaluator.log.height", 300));
        logFrame.setLocation(properties.getPropertyInt("evaluator.log.x", 0),
                properties.getPropertyInt("evaluator.log.y", 0));

        connection.addListener(new ConnectionAdapter()
        {
            public void connectionStarted(Connection connection)
            {
                final String url = "http://" + getHostName() + ":" +
                        profile.getPropertyInt("container.http.port") + "/" +
                        profile.getPropertyString("evaluator.application") ;
                linkLabel.setText(Resources.getString("evaluation.running.url", url));
                // Replaces whichever card was showing with the panel that describes the URL.
                cardLayout.show(cardPanel, CARD_DETAILS);
                openBrowserButton.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e)
                    {
                        Browser.open(url);
                    }

                });
                // Clicking the link label opens the same URL as the button; the label's hand
                // cursor is set in createDescriptionPanel.
                linkLabel.addMouseListener(new MouseAdapter(){
                    public void mouseClicked(MouseEvent e)
                    {
                        Browser.open(url);
                    }
                });
            }
        });
    }

    /**
     * Resolves the local machine's host name for the shown URL, falling back to localhost when the
     * lookup throws UnknownHostException.
     */
    private String getHostName()
    {
        try
        {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        }
        catch (UnknownHostException e)
        {
            return DEFAULT_HOSTNAME;
        }

    }

    /**
     * Ties the spinner to the connection: it animates from connectionStarting until
     * connectionStarted.
     */
    private JPanel createSpinnerPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        final SpinnerPanel spinner = new SpinnerPanel();

        panel.add(spinner, BorderLayout.PAGE_START);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        connection.addListener(new ConnectionAdapter()
        {

            public void connectionStarting(Profile profile, Connection connection)
            {
                spinner.start();
            }

            public void connectionStarted(Connection connection)
            {
                spinner.stop();
            }
        });

        return panel;
    }


    /**
     * Stacks the description label and the bar across two columns, then the speed label at the
     * left and the remaining-time label at the right. The download and unzip listeners fill them
     * in.
     */
    private JPanel createProgressPanel()
    {
        JPanel downloadPanel = new JPanel();

        downloadPanel.setLayout(new GridBagLayout());
        GridBagHelper helper = new GridBagHelper();
        helper.c.fill = GridBagConstraints.BOTH;

        progressDescription = new JLabel();

        downloadPanel.add(progressDescription, helper.xywh(0, 0, 2, 1));

        progressBar = new JProgressBar();

        downloadPanel.add(progressBar, helper.xywh(0, 1, 2, 1));

        helper.c.anchor = GridBagConstraints.LINE_START;
        progressSpeedLabel = new JLabel("");
        downloadPanel.add(progressSpeedLabel, helper.xywx(0, 2, 0.5));

        helper.c.anchor = GridBagConstraints.LINE_END;
        progressRemainingLabel = new JLabel("", SwingConstants.RIGHT);
        downloadPanel.add(progressRemainingLabel, helper.xywx(1, 2, 0.5));

        // CardLayout makes the panel visible again whenever its card is shown.
        downloadPanel.setVisible(false);

        return downloadPanel;
    }


    /**
     * Holds a description naming the profile, plus linkLabel, which stays empty until the
     * connectionStarted listener puts the URL into it.
     */
    private JPanel createDescriptionPanel()
    {
        JPanel descriptionPanel = new JPanel(new GridBagLayout());
        GridBagHelper helper = new GridBagHelper();

        helper.c.fill = GridBagConstraints.BOTH;

        descriptionPanel.add(new JLabel(Resources.getString("evaluation.running.description", profile.getName())),
                helper.xywxwy(0, 0, 1, 0));

        linkLabel = new JLabel();

        linkLabel.setForeground(Color.blue);

        // The hand cursor on hover marks the label as clickable.
        linkLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

            }

            public void mouseExited(MouseEvent e)
            {
                linkLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            }
        });

        descriptionPanel.add(linkLabel, helper.xywxwy(0, 1, 1, 0));

        return descriptionPanel;
    }


    /**
     * Updates the properties with their current state. If you've created
     * any custom properties that need to be set, here's the place to 
     * update them.
     */
    public void updateProperties(ManagedProperties properties)
    {
        // Writes the log window's current size and position, so addComponents can restore them
        // next time.
        properties.setPropertyInt("evaluator.log.width", logFrame.getWidth());
        properties.setPropertyInt("evaluator.log.height", logFrame.getHeight());
        properties.setPropertyInt("evaluator.log.x", logFrame.getX());
        properties.setPropertyInt("evaluator.log.y", logFrame.getY());
    }

    /**
     * The window is fixed, matching the fixed dimensions returned by getSize.
     */
    public boolean isResizable()
    {
        return false;
    }

    /**
     * Returns the frame title, which is the profile name.
     */
    public String getTitle()
    {
        return profile.getName();
    }

    /**
     * Returns the dimension of the view.
     */
    public Dimension getSize()
    {
        return new Dimension(450,230);
    }

    /**
     * Starts the profile
     */
    public void startProfile()
    {
        // Starts the connection for this profile by name. Everything the connection writes to the
        // stream appears in the log window.
        connection.start(profile.getName(), logArea.getOutputStream());
    }

    public ConnectionState getConnectionState()
    {
        return connection.getConnectionState();
    }
}
