/*
 * Hands out the custom button, etched and scroll-pane borders. The no-argument methods return one
 * shared static instance each, while the methods that take insets build a new border per call.
 */
package vkc.gui;

import java.awt.Insets;

import javax.swing.border.Border;

public class VKCBorderFactory
{
    /**
     * These shared borders go to every caller of the matching no-argument method.
     */
    private static Border buttonBorder = new VKCButtonBorder();
    private static Border etchedBorder = new VKCEtchedBorder();
    private static Border scrollPaneBorder = new VKCScrollPaneBorder();
        
    /**
     * The private constructor leaves only the static methods for use.
     */
    private VKCBorderFactory()
    {
    }

    public static Border createButtonBorder()
    {
        return buttonBorder;
    }
    
    public static Border createButtonBorder(Insets margin)
    {
        return new VKCButtonBorder(margin);
    }
    
    public static Border createEtchedBorder()
    {
        return etchedBorder;
    }
    
    public static Border createEtchedBorder(int insetsX, int insetsY)
    {
        return new VKCEtchedBorder(insetsX, insetsY);
    }
    
    public static Border createScrollPaneBorder()
    {
        return scrollPaneBorder;
    }
}
