/*
 * Drives the Swing Manager as a user would. open() writes profiles.xml and calls Main.main, then
 * keeps the navigator tree, its model and the first connection for the tests. The helpers find
 * components by type, including items inside menus, run code on the event dispatch thread, and
 * answer modal dialogs from the test thread. Clicks that open a dialog are queued without waiting,
 * and the test then polls for the dialog. Tests are skipped on a headless system, and the frame is
 * disposed after each test. The exit test runs in a JVM of its own.
 */
package com.atlassian.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.atlassian.manager.application.Confluence;
import com.atlassian.manager.connection.Connection;
import com.atlassian.manager.connection.ConnectionAdapter;
import com.atlassian.manager.connection.ConnectionState;
import com.atlassian.manager.connection.LocalConnection;
import com.atlassian.manager.profile.MemoryProfileManager;
import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.ui.manager.MainPanel;
import com.atlassian.manager.ui.manager.NavigatorPanel;
import com.atlassian.manager.ui.states.NotRunningStatePanelFactory;
import com.atlassian.manager.util.Zipper;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Manager as Main opens it, with user.home in target/home (see the pom).
 */
public class ManagerTest
{
	/**
	 * The settings folder. It is deleted on every open, so each test starts only from the files it
	 * writes.
	 */
	private static final File AAM = new File(System.getProperty("user.home"), ".aam");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private JTree tree;
	private TreeModel model;
	private Connection connection;

	@Before
	public void needsADisplay()
	{
		// Turns a missing display into a skipped test rather than a failure.
		assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void close() throws Exception
	{
		// The frame exists only if a test got as far as opening it; a skipped test has none.
		if (MainFrame.getInstance() != null)
			EventQueue.invokeAndWait(() -> MainFrame.getInstance().dispose());
	}

	private void open(String profiles) throws Exception
	{
		// null writes no profiles.xml, so the Manager starts as on a first run.
		FileUtils.deleteDirectory(AAM);
		if (profiles != null)
			FileUtils.writeStringToFile(new File(AAM, "profiles.xml"), "<profiles>" + profiles + "</profiles>", "UTF-8");
		Main.main(new String[0]);
		tree = find(MainFrame.getInstance(), NavigatorPanel.class).get(0).getTree();
		model = tree.getModel();
		// The connection is the root's first child, and profiles are its children.
		connection = (Connection) model.getChild(model.getRoot(), 0);
	}

	/**
	 * Each name/value pair becomes a property element. For example, profile("dev", "work.dir",
	 * "w") yields <profile name="dev"><property name="work.dir" value="w"/></profile>.
	 */
	private static String profile(String name, String... properties)
	{
		StringBuilder xml = new StringBuilder("<profile name=\"" + name + "\">");
		for (int i = 0; i < properties.length; i += 2)
			xml.append("<property name=\"" + properties[i] + "\" value=\"" + properties[i + 1] + "\"/>");
		return xml.append("</profile>").toString();
	}

	/**
	 * Searches depth-first and lists the component before its children. A JMenu keeps its items in
	 * a popup that getComponents does not return, so getMenuComponents is searched too; that is
	 * how menu items such as Add Profile are found.
	 */
	static <T> List<T> find(Component component, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component))
			found.add(type.cast(component));
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				found.addAll(find(child, type));
		if (component instanceof JMenu)
			for (Component child : ((JMenu) component).getMenuComponents())
				found.addAll(find(child, type));
		return found;
	}

	/**
	 * Runs the call on the event dispatch thread and waits for it. Checked exceptions are wrapped,
	 * because the Runnable cannot throw them. It must not be called from that thread itself.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		EventQueue.invokeAndWait(() -> {
			try
			{
				result.set(call.call());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	/**
	 * The path must start at the root, as every call below does.
	 */
	private void select(Object... path) throws Exception
	{
		onEdt(() -> {
			tree.setSelectionPath(new TreePath(path));
			return null;
		});
	}

	/** The card MainPanel shows now: its title and everything on it. */
	private Component card() throws Exception
	{
		// MainPanel shows one card at a time, so the first visible child is the current card; the
		// result is null if no card is visible.
		return onEdt(() -> {
			for (Component card : find(MainFrame.getInstance(), MainPanel.class).get(0).getComponents())
				if (card.isVisible())
					return card;
			return null;
		});
	}

	private static String title(Component card)
	{
		// The title is the first label found depth-first on the card.
		return find(card, JLabel.class).get(0).getText();
	}

	private static AbstractButton button(Component parent, String text)
	{
		for (AbstractButton button : find(parent, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		// A missing button fails the test with its text rather than returning null.
		throw new AssertionError("no button [ " + text + " ]");
	}

	/** Clicks without waiting, for a click that opens a modal dialog. */
	private static void click(AbstractButton button)
	{
		// invokeLater keeps the test thread free while the modal dialog blocks the event queue's
		// click.
		EventQueue.invokeLater(button::doClick);
	}

	private static JOptionPane dialog() throws Exception
	{
		// Polls 100 times at 100 ms, so a dialog gets about ten seconds to appear.
		for (int i = 0; i < 100; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					return find(window, JOptionPane.class).get(0);
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** Answers the dialog that is showing, typing the input first if there is one. */
	private static String answer(Object value, String input) throws Exception
	{
		JOptionPane pane = dialog();
		return onEdt(() -> {
			if (input != null)
				pane.setInputValue(input);
			// Setting the value closes the dialog. The input is set first, so the pane's owner
			// reads it as the answer.
			pane.setValue(value);
			return String.valueOf(pane.getMessage());
		});
	}

	private static void awaitNoDialog() throws Exception
	{
		// Waits at most 50 × 100 ms = 5 s and returns even if a dialog is still showing; later
		// assertions catch that.
		for (int i = 0; i < 50 && onEdt(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					return true;
			return false;
		}); i++)
			Thread.sleep(100);
	}

	private static int freePort() throws Exception
	{
		// Binding to port 0 and closing the socket yields a port that was free a moment ago.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	@Test
	public void theWindowShowsTheConnectionsWithTheSavedProfiles() throws Exception
	{
		open(profile("dev", "jira.version", "1.0") + profile("test"));

		List<String> menus = new ArrayList<String>();
		for (Component menu : find(MainFrame.getInstance(), JMenuBar.class).get(0).getComponents())
			menus.add(((JMenu) menu).getText());
		assertEquals("[File, Profile, Connection, Help]", menus.toString());
		assertEquals("Local Connection", connection.getName());
		// Both saved profiles appear under the one connection.
		assertEquals(2, model.getChildCount(connection));
		Profile dev = (Profile) model.getChild(connection, 0);
		assertEquals("dev", dev.getName());
		// A profile node has four children, each an application's node.
		assertEquals(4, model.getChildCount(dev));
		assertEquals("Local Connection", title(card()));
		// The status bar's label holds the text shown once start-up is done.
		assertEquals("Initialized.", find(find(MainFrame.getInstance(), StatusBar.class).get(0), JLabel.class).get(0).getText());
		Connection second = new LocalConnection("second", new MemoryProfileManager());
		// Connections are added on the event thread, as the tree model expects.
		onEdt(() -> {
			find(MainFrame.getInstance(), NavigatorPanel.class).get(0).addConnection(second);
			return null;
		});
		// A row index of 0 or more means the new connection is visible in the tree.
		assertTrue(tree.getRowForPath(new TreePath(new Object[]{model.getRoot(), second})) >= 0);
	}

	@Test
	public void aProfileAddedFromTheMenuIsShownAndSavedOnAFirstRun() throws Exception
	{
		open(null);
		AbstractButton add = button(MainFrame.getInstance(), "Add Profile");

		click(add);
		// Opens the name dialog and types "new".
		answer(JOptionPane.OK_OPTION, "new");
		awaitNoDialog();
		select(model.getRoot(), connection);
		// a right-click on the empty space below the rows leaves the selection as it was
		onEdt(() -> {
			// A right-button press at y 1000 falls below every row. The next line closes any popup
			// it opened, so the later click reaches the Add Profile item.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 1000, 1, true, MouseEvent.BUTTON3));
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		click(add);
		// A name of blank spaces adds nothing, so the count below stays at 1.
		answer(JOptionPane.OK_OPTION, "  ");
		awaitNoDialog();

		assertEquals(1, model.getChildCount(connection));
		assertEquals("new", ((Profile) model.getChild(connection, 0)).getName());
		// The new profile is written to profiles.xml at once.
		assertTrue(FileUtils.readFileToString(new File(AAM, "profiles.xml"), "UTF-8").contains("name=\"new\""));
	}

	@Test
	public void aProfileDeletedAfterYesLeavesTheTreeAndTheFile() throws Exception
	{
		open(profile("dev") + profile("old"));
		Profile old = (Profile) model.getChild(connection, 1);
		select(model.getRoot(), connection, old);

		click(button(MainFrame.getInstance(), "Delete Profile"));
		// The question names both the profile and its connection.
		assertEquals("Delete profile old from Local Connection?", answer(JOptionPane.YES_OPTION, null));
		awaitNoDialog();

		assertEquals(1, model.getChildCount(connection));
		// After Yes the profile is also gone from the saved file.
		assertFalse(FileUtils.readFileToString(new File(AAM, "profiles.xml"), "UTF-8").contains("\"old\""));
	}

	@Test
	public void everyItemShowsItsCardTitledByName() throws Exception
	{
		open(profile("dev", "confluence.home", "home", "confluence.version", "3.0"));
		Profile dev = (Profile) model.getChild(connection, 0);

		select(model.getRoot());
		assertEquals("Connections", title(card()));
		// The root card lists the connections, one here.
		assertEquals(1, find(card(), JList.class).get(0).getModel().getSize());
		select(model.getRoot(), connection);
		assertTrue(find(card(), JLabel.class).stream().anyMatch(l -> "Not running".equals(l.getText())));
		select(model.getRoot(), connection, dev);
		assertEquals("dev", title(card()));
		// A profile's first child shows its application card, with the version property in a text
		// field.
		select(model.getRoot(), connection, dev, model.getChild(dev, 0));
		assertEquals("Confluence", title(card()));
		assertTrue(find(card(), JTextField.class).stream().anyMatch(f -> "3.0".equals(f.getText())));
		select(model.getRoot(), connection, dev, model.getChild(dev, 3));
		assertEquals("JIRA", title(card()));

		// Adding a profile through the profile manager also selects it, so its card becomes the
		// current one.
		onEdt(() -> connection.getProfileManager().addProfile(new Profile("fresh")));
		assertEquals("fresh", title(card()));
	}

	@Test
	public void aProfileIsStartedAndStoppedFromTheConnectionCard() throws Exception
	{
		File app = temp.newFolder("app");
		FileUtils.writeStringToFile(new File(app, "index.html"), "stand-in page", "UTF-8");
		FileUtils.writeStringToFile(new File(app, "WEB-INF/web.xml"), "<web-app/>", "UTF-8");
		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		// The war goes into the test classes folder, named after the application and the version
		// 1.0 set in the profile, which is where the start finds it.
		new Zipper().execute(app, new File(classes, "atlassian-bamboo-web-app-1.0.war"));
		// Separate free ports for HTTP and AJP keep the server clear of ports already in use.
		int port = freePort();
		open(profile("dev", "bamboo.version", "1.0", "bamboo.home", "home", "work.dir", temp.newFolder("work").getPath(),
				"container.http.port", String.valueOf(port), "container.ajp.port", String.valueOf(freePort())));

		AbstractButton start = button(card(), "Start");
		onEdt(() -> {
			start.doClick();
			return null;
		});
		// The Starting message shows as soon as Start is clicked, before the server is up.
		assertTrue(find(card(), JLabel.class).stream().anyMatch(l -> l.getText().equals("Starting dev...")));
		// Polls at most 300 × 100 ms, about 30 seconds, for the start.
		for (int i = 0; i < 300 && connection.getConnectionState() != ConnectionState.RUNNING; i++)
			Thread.sleep(100);

		assertEquals(ConnectionState.RUNNING, connection.getConnectionState());
		assertTrue(find(card(), JLabel.class).stream().anyMatch(l -> l.getText().equals("Running dev")));
		select(model.getRoot());
		// Selecting away and back rebuilds the card, which must now drop the Starting message.
		select(model.getRoot(), connection);
		assertFalse(find(card(), JLabel.class).stream().anyMatch(l -> l.getText().equals("Starting dev...")));
		// The page from the war is served under the application's context path on the chosen port.
		assertEquals("stand-in page", IOUtils.toString(new URL("http://127.0.0.1:" + port + "/bamboo/"), "UTF-8"));
		AbstractButton stop = button(card(), "Stop");
		onEdt(() -> {
			stop.doClick();
			return null;
		});
		for (int i = 0; i < 300 && connection.getConnectionState() != ConnectionState.STOPPED; i++)
			Thread.sleep(100);
		assertEquals(ConnectionState.STOPPED, connection.getConnectionState());
	}

	@Test
	public void eachStartButtonStartsThePickedProfileOfItsOwnConnectionAndNoneWithoutProfiles() throws Exception
	{
		List<String> started = new ArrayList<String>();
		// One listener is shared by all three connections, so the list shows which connection
		// started which profile.
		ConnectionAdapter listener = new ConnectionAdapter()
		{
			public void connectionStarting(Profile profile, Connection c)
			{
				started.add(c.getName() + " " + profile.getName());
			}
		};
		NotRunningStatePanelFactory factory = new NotRunningStatePanelFactory();
		List<AbstractButton> starts = new ArrayList<AbstractButton>();
		for (String name : new String[]{"one", "two", "none"})
		{
			MemoryProfileManager profiles = new MemoryProfileManager();
			if (!name.equals("none"))
				profiles.addProfile(new Profile(name + "-profile"));
			LocalConnection local = new LocalConnection(name, profiles);
			local.addListener(listener);
			// Each panel is built straight from the factory, without a frame, with its own
			// connection.
			starts.add(button(factory.getPanel(local), "Start"));
		}
		// The connection with no profiles starts nothing when its Start is clicked.
		starts.get(2).doClick();
		starts.get(0).doClick();
		// Only the first connection's own profile started; the second was never clicked.
		assertEquals("[one one-profile]", started.toString());
	}

	@Test
	public void wrappedActionsStartDisabledLikeTheActionTheyWrap()
	{
		Action disabled = ActionManager.getAction("action.exit");
		disabled.setEnabled(false);
		// The wrapper takes its enabled state from the wrapped action when it is built.
		assertFalse(new DefaultAction(disabled).isEnabled());
	}

	@Test
	public void connectionButtonsAndMenuItemsAskAboutWhatIsSelected() throws Exception
	{
		open(null);

		click(button(MainFrame.getInstance(), "Delete Connection"));
		// Answered No, so nothing is deleted. The message ends with the connection's identity
		// string, so only its start is compared.
		assertTrue(answer(JOptionPane.NO_OPTION, null).startsWith("Delete Connection: Local Connection@"));
		awaitNoDialog();
		select(model.getRoot());
		// The root card's first button that has an action is the one asking to add a connection.
		click(find(card(), AbstractButton.class).stream().filter(b -> b.getAction() != null).findFirst().get());
		assertTrue(answer(JOptionPane.NO_OPTION, null).startsWith("Add Connection: " + ConnectionList.class.getName()));
		awaitNoDialog();

		// Both dialogs were answered No, so the single connection remains.
		assertEquals(1, model.getChildCount(model.getRoot()));
	}

	@Test
	public void exitSavesTheGeometryAndSettingsThatTheNextStartReads() throws Exception
	{
		File home = temp.newFolder("home");
		// The first run sets the bounds and divider, prints them and exits.
		assertEquals("40,50,600,500 222", runManager(home, "resize"));
		String saved = FileUtils.readFileToString(new File(home, ".aam/manager.properties"), "UTF-8");
		assertTrue(saved.contains("manager.width=600"));
		assertTrue(saved.contains("main.split=222"));
		// Exiting also stores the settings, with closing left unconfirmed.
		assertTrue(saved.contains("settings.confirmclose=false"));

		// The second run changes nothing and prints the same geometry, so the values come back
		// from manager.properties.
		assertEquals("40,50,600,500 222", runManager(home, "keep"));
	}

	/** Runs ExitManager in a JVM of its own, since Exit ends the JVM. */
	private String runManager(File home, String mode) throws Exception
	{
		// Under surefire the test class path is in its own property; otherwise the JVM's class
		// path is used.
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-cp", classpath, ExitManager.class.getName(), mode)
				.directory(home).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), "UTF-8");
		// The whole output is the failure message when the exit code is not 0.
		assertEquals(output, 0, process.waitFor());
		// Keeps the text after "geometry " (9 characters). For example, "...geometry 40,50,600,500
		// 222" gives "40,50,600,500 222".
		return output.substring(output.indexOf("geometry ") + 9).trim();
	}

	/**
	 * Opens the Manager, sets its geometry in the "resize" mode, prints it and exits through the
	 * Exit action.
	 */
	public static class ExitManager
	{
		/**
		 * args[0] must be "resize" or another mode, such as "keep", that leaves the geometry as
		 * loaded.
		 */
		public static void main(String[] args) throws Exception
		{
			Main.main(args);
			MainFrame frame = MainFrame.getInstance();
			JSplitPane split = find(frame, JSplitPane.class).get(0);
			// the window system places a new window, and moves it, a while after it is shown
			Thread.sleep(1000);
			if (args[0].equals("resize"))
			{
				// The pause afterwards lets the window system apply the new bounds before they are
				// read.
				EventQueue.invokeAndWait(() -> frame.setBounds(40, 50, 600, 500));
				Thread.sleep(1000);
			}
			// The divider is set, the geometry read and the exit run in one event-thread task, so
			// nothing changes between them.
			EventQueue.invokeAndWait(() -> {
				if (args[0].equals("resize"))
					split.setDividerLocation(222);
				System.out.println("geometry " + frame.getX() + "," + frame.getY() + "," + frame.getWidth() + ","
						+ frame.getHeight() + " " + split.getDividerLocation());
				// Exit runs as the menu would run it, with a null event, and it ends the JVM.
				ActionManager.getAction("action.exit").actionPerformed(null);
			});
		}
	}
}
