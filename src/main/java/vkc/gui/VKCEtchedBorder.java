package vkc.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Etched line border in the VKC look: a dark line with a white line
 * beneath it. Extra space between the line and the content can be given
 * in x and y direction.
 */
class VKCEtchedBorder extends AbstractBorder implements UIResource
{
    private Color highlight = Color.white;
    private Color shadow = VKCUIDefaults.shadowColor;
    private Color disabled = VKCUIDefaults.brighter(shadow);
    private Insets insets = new Insets(2, 2, 2, 2);

    public VKCEtchedBorder()
    {
    }

    /**
     * @param insetsX additional space left and right of the content
     * @param insetsY additional space above and below the content
     */
    public VKCEtchedBorder(int insetsX, int insetsY)
    {
        int x = insets.left + insetsX;

        if (x < 2)
            x = 2;

        int y = insets.top + insetsY;

        if (y < 2)
            y = 2;

        insets = new Insets(y, x, y, x);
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
        {
            g.setColor(highlight);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(shadow);
            g.drawRect(x, y, width - 2, height - 2);
        }
        else
        {
            g.setColor(VKCUIDefaults.brighter(disabled, 1.1));
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
