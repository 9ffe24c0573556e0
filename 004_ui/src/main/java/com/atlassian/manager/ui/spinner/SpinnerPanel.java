/*
 * Animates a 20x20 spinner icon in a label by stepping through twelve frame images on a Swing
 * timer. A static block registers the frame mappings once in the shared Icons manager. Each
 * instance then draws them through its own size-scaling manager, and start and stop control the
 * timer.
 */
package com.atlassian.manager.ui.spinner;

import com.atlassian.manager.icon.IconManager;
import com.atlassian.manager.icon.IconMapping;
import com.atlassian.manager.icon.Icons;
import com.atlassian.manager.icon.SizeIconManager;
import com.atlassian.manager.icon.map.resource.ResourceIconMap;
import com.atlassian.manager.icon.map.resource.ResourceIconMapLocation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

public class SpinnerPanel extends JLabel
{
    private static final int FRAMES = 12;
    private static final int DELAY = 150;
    private int frame = 0;
    /**
     * Fires every 150 ms on the Swing event thread. From frame 0 the first tick moves to frame 1
     * and shows "spinner.2", and the label has no icon until that first tick.
     */
    private final Timer timer = new Timer(DELAY, new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // Cycles 0 to 11, and the key uses frame + 1, so keys run "spinner.1" to "spinner.12".
            frame = frame == FRAMES - 1 ? 0 : frame + 1;
            setIcon(iconManager.getIcon("spinner." + (frame + 1)));
            repaint();
        }
    });

    static
    {
        IconManager manager = Icons.getInstance();

        manager.addIconMap("spinner", new ResourceIconMap("spinner"));
        for (int i = 0; i < FRAMES; i++)
        {
            int id = i + 1;
            // Registers keys "spinner.1" to "spinner.12", each pointing at location "1.png" to
            // "12.png" in the "spinner" resource map.
            manager.addIconMapping("spinner." + id, new IconMapping("spinner", new ResourceIconMapLocation(id + ".png")));
        }
    }

    private final IconManager iconManager;

    public SpinnerPanel()
    {
        setHorizontalAlignment(LEFT);
        iconManager = new SizeIconManager(20, 20, Icons.getInstance());
    }

    public void start()
    {
        timer.start();
    }

    public void stop()
    {
        timer.stop();
    }
}
