package vkc.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Thin border for scroll panes in the VKC look: a single dark line
 * around the viewport.
 */
class VKCScrollPaneBorder extends AbstractBorder implements UIResource
{
    private Color shadow = VKCUIDefaults.shadowColor;
    private Color disabled = VKCUIDefaults.brighter(shadow);
    private Insets insets = new Insets(1, 1, 1, 1);

    public VKCScrollPaneBorder()
    {
    }

    public Insets getBorderInsets(Component c)
    {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    public Insets getBorderInsets(Component c, Insets i)
    {
        i.top = insets.top;
        i.left = insets.left;
        i.bottom = insets.bottom;
        i.right = insets.right;
        return i;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        if (c.isEnabled())
            g.setColor(shadow);
        else
            g.setColor(VKCUIDefaults.brighter(disabled, 1.1));

        g.drawRect(x, y, width - 1, height - 1);
    }
}
