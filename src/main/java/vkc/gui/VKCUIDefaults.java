/*
 * Holds the shared fonts and colours of the user interface and writes them into the Swing defaults
 * table. setDefaults adjusts borders for the installed look and feel, then sets fonts and colours
 * in UIManager's defaults, so components built after it runs pick up these values. The brighter
 * and darker helpers scale each RGB channel by a factor and clamp the result to the 0 to 255
 * range.
 */
package vkc.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class VKCUIDefaults
{
  public static final Font monospaced = new Font("Monospaced", Font.PLAIN, 11);
  public static final Font monospaced12 = new Font("Monospaced", Font.PLAIN, 12);
  public static final Font sansSerif = new Font("SansSerif", Font.PLAIN, 11);
  public static final Font sansSerifBig = new Font("SansSerif", Font.PLAIN, 12);
  public static final Font sansSerifBold = new Font("SansSerif", Font.BOLD, 11);
  public static final Font sansSerifSmall = new Font("SansSerif", Font.PLAIN, 9);

  public static final Color shadowColor = new Color(100, 100, 100);

  /**
   * Default scale factors for the one-argument brighter and darker methods.
   */
  private static double FACTOR_brighter = 1.10;

  private static double FACTOR_darker = 0.85;

  public VKCUIDefaults()
  {
  }

  /**
   * Lower-cases the look-and-feel name, so the match ignores case. A name containing "windows"
   * gets one set of borders and one containing "metal" another, while any other look and feel
   * keeps its own field borders. The entries after the branch apply to all.
   */
  public static void setDefaults()
  {
    UIDefaults table = UIManager.getDefaults();

    String lafName = UIManager.getLookAndFeel().getName().toLowerCase();

    if (lafName.indexOf("windows") >= 0)
    {
      // Must run before TextField.border is replaced below. That way the scroll pane gets the
      // plain text field border, while text fields get it padded by 1 pixel top and bottom and 2
      // pixels left and right.
      table.put("ScrollPane.border", table.get("TextField.border"));
      table.put("TextField.border", BorderFactory.createCompoundBorder(
              (Border) table.get("TextField.border"), BorderFactory.createEmptyBorder(1, 2, 1, 2)));

      // Copies the padded border so that password fields match text fields.
      table.put("PasswordField.border", table.get("TextField.border"));

    }
    else
    {
      if (lafName.indexOf("metal") >= 0)
      {
        table.put("TextField.border", BorderFactory.createCompoundBorder(VKCBorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        table.put("PasswordField.border", table.get("TextField.border"));
        table.put("ScrollPane.border", VKCBorderFactory.createScrollPaneBorder());
     }

    }

    table.put("Label.foreground", Color.black);
    table.put("SplitPane.border", BorderFactory.createEmptyBorder(0, 0, 0, 0));

    table.put("Menu.foreground", Color.black);
    table.put("MenuItem.foreground", Color.black);

    table.put("TextField.inactiveForeground", Color.gray);
    table.put("PasswordField.inactiveForeground", Color.gray);
    table.put("TitledBorder.titleColor", Color.black);
    table.put("TitledBorder.font", sansSerifBold);

    table.put("MenuBar.border", BorderFactory.createEmptyBorder(0, 0, 0, 0));

    table.put("Menu.font", sansSerif);
    table.put("MenuItem.font", sansSerif);

    table.put("CheckBox.font", sansSerif);
    table.put("CheckBox.disabledBackground", Color.white);
    table.put("CheckBox.enabledBackground", Color.white);

    table.put("PasswordField.font", sansSerif);
    table.put("PasswordField.background", Color.white);

    table.put("TextField.font", sansSerif);
    table.put("TextField.background", Color.white);

    table.put("List.background", Color.white);

    table.put("TextPane.font", sansSerif);
    table.put("TextArea.font", sansSerif);
    table.put("ComboBox.font", sansSerif);
    table.put("Label.font", sansSerif);
    table.put("Button.font", sansSerif);
    table.put("RadioButton.font", sansSerif);
    table.put("List.font", sansSerif);
  }

  /**
   * Multiplies each channel by the factor, truncates toward zero and caps the result at 255. For
   * example, red 240 with factor 1.10 gives 264, which is capped to 255. Alpha is not carried
   * over, so the result is opaque.
   */
  public static Color brighter(Color c, double FACTOR)
  {
    return new Color(
            Math.min((int) (c.getRed() * FACTOR), 255),
            Math.min((int) (c.getGreen() * FACTOR), 255),
            Math.min((int) (c.getBlue() * FACTOR), 255));
  }

  /**
   * Uses FACTOR_brighter, so a channel of 200 becomes 220.
   */
  public static Color brighter(Color c)
  {
    return new Color(
            Math.min((int) (c.getRed() * FACTOR_brighter), 255),
            Math.min((int) (c.getGreen() * FACTOR_brighter), 255),
            Math.min((int) (c.getBlue() * FACTOR_brighter), 255));
  }

  /**
   * Uses FACTOR_darker with truncation: 100 becomes 85 and 1 becomes 0.
   */
  public static Color darker(Color c)
  {
    return new Color(
            Math.max((int) (c.getRed() * FACTOR_darker), 0),
            Math.max((int) (c.getGreen() * FACTOR_darker), 0),
            Math.max((int) (c.getBlue() * FACTOR_darker), 0));
  }

  /**
   * Scales each channel by the given factor and raises any negative product to 0.
   */
  public static Color darker(Color c, double FACTOR)
  {
    return new Color(
            Math.max((int) (c.getRed() * FACTOR), 0),
            Math.max((int) (c.getGreen() * FACTOR), 0),
            Math.max((int) (c.getBlue() * FACTOR), 0));
  }
}
