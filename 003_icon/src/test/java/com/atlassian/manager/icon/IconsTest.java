/*
 * Registers a grid map and a resource map on the shared manager, then maps keys to cells or
 * resources. Each test icon is painted to an image and its centre colour is read, which tells the
 * grid cells apart. Icons are checked both as returned and after SizeIconManager scales them.
 */
package com.atlassian.manager.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.atlassian.manager.icon.map.grid.GridIconMap;
import com.atlassian.manager.icon.map.grid.GridIconMapLocation;
import com.atlassian.manager.icon.map.resource.ResourceIconMap;
import com.atlassian.manager.icon.map.resource.ResourceIconMapLocation;

import java.awt.image.BufferedImage;

import javax.swing.Icon;

import org.junit.Test;

public class IconsTest {

    /**
     * Paints the icon into an RGB image and reads the middle pixel. The mask drops the top byte,
     * so the result compares with plain values such as 0x0000ff.
     */
    private static int centre(Icon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        return image.getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2) & 0xffffff;
    }

    @Test
    public void iconsResolveByKeyThroughTheirMapsAndAreScaledToSize() {
        IconManager manager = Icons.getInstance();
        manager.addIconMap("grid", new GridIconMap(2, 0, 4, 4, 8, 8, "icons/grid.png"));
        manager.addIconMap("resources", new ResourceIconMap("icons"));
        manager.addIconMapping("red", new IconMapping("grid", new GridIconMapLocation(0, 0)));
        manager.addIconMapping("blue", new IconMapping("grid", new GridIconMapLocation(1, 0)));
        manager.addIconMapping("sheet", new IconMapping("resources", new ResourceIconMapLocation("grid.png")));

        Icon blue = Icons.getIcon("blue");
        assertEquals(8, blue.getIconWidth());
        assertEquals(0x0000ff, centre(blue));
        assertEquals(0xff0000, centre(Icons.getIcon("red")));
        // The same key gives the same Icon object, so icons are cached rather than cut again.
        assertSame(blue, Icons.getIcon("blue"));
        // The resource map returns the whole image, so the width is that of the full sheet, not of
        // one cell.
        assertEquals(22, Icons.getIcon("sheet").getIconWidth());
        assertNull(Icons.getIcon("unknown"));

        // Scaling to 16×16 doubles the 8-pixel cell and keeps its colour at the centre.
        Icon scaled = new SizeIconManager(16, 16, manager).getIcon("blue");
        assertEquals(16, scaled.getIconWidth());
        assertEquals(16, scaled.getIconHeight());
        assertEquals(0x0000ff, centre(scaled));
        assertNull(new SizeIconManager(16, 16, manager).getIcon("unknown"));
    }
}
