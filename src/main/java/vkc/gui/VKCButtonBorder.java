package vkc.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Paints a 3D-style button border with white and shadow lines and uses a single flat line when the
 * button is disabled. The border is marked as a UIResource.
 */
class VKCButtonBorder extends AbstractBorder implements UIResource
{
    private Color highlight = Color.white;    
    /**
     * Default is 3 px per side, and the margin constructor never goes below 3 on any side.
     */
    private Insets insets = new Insets(3, 3, 3, 3);
    private Color shadow = VKCUIDefaults.shadowColor;
    /**
     * Disabled color comes from the shadow color through VKCUIDefaults.brighter.
     */
    private Color disabled = VKCUIDefaults.brighter(shadow);
    
    public VKCButtonBorder()
    {
    }
    
    public VKCButtonBorder(Insets margin)
    {
        if (margin != null)
        {
            // Each side is the 3 px default plus the margin, clamped to at least 3: a margin of
            // (2, -5, 0, 4) gives insets (5, 3, 3, 7).
            int top = insets.top + margin.top;

            if (top < 3)
                top = 3;
                
            int left = insets.left + margin.left;

            if (left < 3)
                left = 3;
                
            int bottom = insets.bottom + margin.bottom;

            if (bottom < 3)
                bottom = 3;
                
            int right = insets.right + margin.right;

            if (right < 3)
                right = 3;

            insets = new Insets(top, left, bottom, right);
        }
    }

    public Insets getBorderInsets(Component c)
    {
        // Returns the same Insets object on every call.
        return insets;
    }
    
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // The component's enabled state picks the painter.
        if(c.isEnabled())
            paintEnabledBorder(c, g, x, y, width, height);
        else
            paintDisabledBorder(c, g, x, y, width, height);
    }
    
    private void paintDisabledBorder(Component c, Graphics g, int x, int y, int w, int h)
    {
        g.setColor(VKCUIDefaults.brighter(disabled, 1.1));
        g.drawRect(x, y, w-1, h-1);
    }
    
    private void paintEnabledBorder(Component c, Graphics g, int x, int y, int w, int h)
    {
		// The cast means enabled painting requires the component to be an AbstractButton.
		AbstractButton ab = (AbstractButton)c;
    
		// Border
        {
			g.setColor(highlight);
            // The white rectangle is offset by one pixel under the shadow rectangle, so the top
            // and left edges show shadow and the bottom and right edges show white.
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
            // These two single-pixel lines set the bottom-left and top-right corners to white,
            // where the two rectangles leave gaps.
            g.drawLine(x, y + h - 1, x, y + h - 1);
            g.setColor(shadow);
            g.drawRect(x, y, w - 2, h - 2);
            g.setColor(highlight);
            g.drawLine(x + w - 1, y, x + w - 1, y);
        }
        
        // Gradient buttons get a darker inner bottom and right line
		Object obj = ab.getClientProperty( "Button.paintGradient" );
        // Comparing toString to "true" accepts either a Boolean.TRUE or the string "true" as the
        // client property.
        if ( obj != null && "true".equals( obj.toString() ) )
        {
            Color col = (Color)UIManager.getDefaults().get( "VKCButton.mouseOut.bottomColor" );
            
	        // An armed (pressed) button uses the mouse-over bottom color in place of the mouse-out
	        // one.
	        if(ab.getModel().isArmed())
	            col = (Color)UIManager.getDefaults().get( "VKCButton.mouseOver.bottomColor" );

            col = VKCUIDefaults.darker(col, 0.9);
		    g.setColor(col);

	        // The extra lines sit two pixels inside the bottom and right edges, inside the white
	        // and shadow frame.
	        g.drawLine(x + 2, y + h - 3, x + w - 3, y + h - 3);
		    g.drawLine(x + w - 3, y + 2, x + w - 3, y + h - 3);
	    }
    }
}
