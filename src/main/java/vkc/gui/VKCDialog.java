/*
 * Shows a reusable modal message box with an icon, a read-only text and a row of OK, Yes, No or
 * Cancel buttons, and reports which button closed it. jbInit builds the layout once and wires each
 * button to store its code in num and hide the dialog. Each show method clears and refills the
 * button row, sets the icon, title and text, resets num to ERROR, packs, centres on the owner and
 * calls setVisible(true). Because the dialog is modal, that call blocks until the dialog is
 * hidden, so the method then returns the stored code. Button texts come from the shared bundle
 * vkc.gui.dialog and are reloaded when LocaleManager reports a locale change.
 */
package vkc.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import vkc.misc.LocaleChangeEvent;
import vkc.misc.LocaleChangeListener;
import vkc.misc.LocaleManager;
import vkc.misc.VKCLogManager;

public class VKCDialog extends JDialog implements LocaleChangeListener
{

  /**
   * Result codes returned by the show methods. ERROR is what a show method returns when the dialog
   * is hidden without a button press, such as by closing the window.
   */
  public static final int CANCEL = 5;
  public static final int ERROR = 2;
  public static final int NO = 4;
  public static final int OK = 1;
  public static final int YES = 3;
  /**
   * Shared by every instance. Each constructor and each locale change replaces it with the bundle
   * for the current default locale, so one dialog's reload is seen by all of them.
   */
  private static ResourceBundle res = ResourceBundle.getBundle("vkc.gui.dialog");
  /**
   * At most one of ownerDialog and ownerFrame is set, by the matching constructor. The show
   * methods centre on ownerDialog first, else on ownerFrame, and leave the location alone when
   * both are null.
   */
  public JDialog ownerDialog = null;
  public JFrame ownerFrame = null;
  /**
   * Gives the anonymous button listeners in jbInit a reference to this dialog so they can hide it.
   */
  public JDialog thisDialog = this;

  JPanel buttonPanel = new JPanel();
  JButton cancelButton = new JButton();
  JPanel contentPanel = new JPanel();
  /**
   * Empty label in the middle grid row, spanning both columns with horizontal weight, used as a
   * spacer between the message and the buttons.
   */
  JLabel dummy = new JLabel();
  ImageIcon errorIcon = new ImageIcon(VKCDialog.class.getResource("dialog_error.gif"));
  ImageIcon infoIcon = new ImageIcon(VKCDialog.class.getResource("dialog_info.gif"));
  JLabel infolabel = new JLabel();
  JTextArea message = new JTextArea();
  JButton noButton = new JButton();
  /**
   * Result of the current show call. It is set to ERROR before showing, overwritten by a button
   * listener, and read after the modal setVisible returns.
   */
  int num = -1;
  JButton okButton = new JButton();
  ImageIcon questionIcon = new ImageIcon(VKCDialog.class.getResource("dialog_question.gif"));
  JButton yesButton = new JButton();

  /**
   * Creates an unowned dialog. Any exception from loading the bundle or building the layout is
   * logged, not thrown. Registration with LocaleManager comes last, so it is skipped if jbInit
   * fails.
   */
  public VKCDialog()
  {
    try
    {
      res = ResourceBundle.getBundle("vkc.gui.dialog", Locale.getDefault());
      jbInit();

      LocaleManager.getLocaleManager().addLocaleChangeListener(this);
    }
    catch (Exception e)
    {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
    }
  }

  /**
   * Same as the no-argument form, but owned by a frame, which the show methods centre on.
   */
  public VKCDialog(JFrame owner)
  {
    super(owner);
    ownerFrame = owner;
    try
    {
      res = ResourceBundle.getBundle("vkc.gui.dialog", Locale.getDefault());
      jbInit();

      LocaleManager.getLocaleManager().addLocaleChangeListener(this);
    }
    catch (Exception e)
    {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
    }
  }

  /**
   * Owned by another dialog, which takes precedence over a frame for centring.
   */
  public VKCDialog(JDialog owner)
  {
    super(owner);
    ownerDialog = owner;
    try
    {
      res = ResourceBundle.getBundle("vkc.gui.dialog", Locale.getDefault());
      jbInit();

      LocaleManager.getLocaleManager().addLocaleChangeListener(this);
    }
    catch (Exception e)
    {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
    }
  }

  /**
   * Called by LocaleManager after registration in the constructor. Only the button texts are
   * refreshed, so a title that is already set stays as it is until the next show call.
   */
  public void localeChanged(LocaleChangeEvent e)
  {
    updateLocalizedStrings();
  }

  /**
   * Shows only an OK button with the info icon. Returns OK when that button is pressed, or ERROR
   * if the window is closed instead.
   */
  public int showConfirmationDialog(String text)
  {
    // The button row is rebuilt on every call because the same panel serves every kind of dialog
    // and still holds the previous call's buttons.
    buttonPanel.removeAll();
    infolabel.setIcon(infoIcon);
    okButton.setText(res.getString("ok"));
    buttonPanel.add(okButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    setTitle(" " + res.getString("infomsg"));
    // Reset before showing, so a code left from an earlier call is never returned when no button
    // is pressed.
    num = ERROR;
    setDisplayedString(text);
    okButton.requestFocus();
    pack();
    // setLocationRelativeTo centres using the window's current size, so it comes after pack().
    if (ownerDialog != null)
    {
      setLocationRelativeTo(ownerDialog);
    }
    else
    {
      if (ownerFrame != null)
      {
        setLocationRelativeTo(ownerFrame);
      }
    }

    // Blocks here because the dialog is modal. A button listener stores its code in num and hides
    // the dialog, which lets this call return.
    setVisible(true);
    return num;
  }

  /**
   * Same flow as showConfirmationDialog, but with the error icon and title. Returns OK or ERROR.
   */
  public int showErrorDialog(String text)
  {
    buttonPanel.removeAll();
    okButton.setText(res.getString("ok"));
    infolabel.setIcon(errorIcon);
    setTitle(" " + res.getString("errormsg"));
    buttonPanel.add(okButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    num = ERROR;
    setDisplayedString(text);
    okButton.requestFocus();
    pack();
    if (ownerDialog != null)
    {
      setLocationRelativeTo(ownerDialog);
    }
    else
    {
      if (ownerFrame != null)
      {
        setLocationRelativeTo(ownerFrame);
      }
    }
    setVisible(true);
    return num;
  }

  /**
   * Returns OK, CANCEL, or ERROR when the window is closed without a button. The 10-pixel right
   * inset on the OK button spaces it from Cancel.
   */
  public int showOkCancelDialog(String text)
  {
    buttonPanel.removeAll();
    okButton.setText(res.getString("ok"));
    cancelButton.setText(res.getString("cancel"));
    infolabel.setIcon(questionIcon);
    setTitle(" " + res.getString("question"));
    buttonPanel.add(okButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    buttonPanel.add(cancelButton,
      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    num = ERROR;

    setDisplayedString(text);
    pack();
    okButton.requestFocus();
    if (ownerDialog != null)
    {
      setLocationRelativeTo(ownerDialog);
    }
    else
    {
      if (ownerFrame != null)
      {
        setLocationRelativeTo(ownerFrame);
      }
    }
    setVisible(true);
    return num;
  }

  /**
   * Returns YES, NO, CANCEL or ERROR. The button labels come from the bundle.
   */
  public int showYesNoCancelDialog(String text)
  {
    buttonPanel.removeAll();
    yesButton.setText(res.getString("yes"));
    noButton.setText(res.getString("no"));
    cancelButton.setText(res.getString("cancel"));
    infolabel.setIcon(questionIcon);
    setTitle(" " + res.getString("question"));
    buttonPanel.add(yesButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    buttonPanel.add(noButton,
      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    buttonPanel.add(cancelButton,
      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    num = ERROR;
    setDisplayedString(text);
    yesButton.requestFocus();
    pack();
    if (ownerDialog != null)
    {
      setLocationRelativeTo(ownerDialog);
    }
    else
    {
      if (ownerFrame != null)
      {
        setLocationRelativeTo(ownerFrame);
      }
    }
    setVisible(true);
    return num;
  }

  /**
   * Variant with caller-supplied labels for the three buttons. The returned codes are still YES,
   * NO and CANCEL. The labels last until the next locale change or the next show call that sets
   * bundle texts.
   */
  public int showYesNoCancelDialog(String text, String okStr, String noStr,String cancelStr)
  {
    buttonPanel.removeAll();
    yesButton.setText(okStr);
    noButton.setText(noStr);
    cancelButton.setText(cancelStr);
    infolabel.setIcon(questionIcon);
    setTitle(" " + res.getString("question"));
    buttonPanel.add(yesButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    buttonPanel.add(noButton,
      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    buttonPanel.add(cancelButton,
      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    num = ERROR;
    setDisplayedString(text);
    yesButton.requestFocus();
    pack();
    if (ownerDialog != null)
    {
      setLocationRelativeTo(ownerDialog);
    }
    else
    {
      if (ownerFrame != null)
      {
        setLocationRelativeTo(ownerFrame);
      }
    }
    setVisible(true);
    return num;
  }

 /**
  * Two-button form that returns YES, NO or ERROR.
  */
 public int showYesNoDialog(String text)
  {
    buttonPanel.removeAll();
    yesButton.setText(res.getString("yes"));
    noButton.setText(res.getString("no"));
    infolabel.setIcon(questionIcon);
    buttonPanel.add(yesButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    buttonPanel.add(noButton,
      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    setTitle(" " + res.getString("question"));
    num = ERROR;
    setDisplayedString(text);
    yesButton.requestFocus();
    pack();
    if (ownerDialog != null)
    {
      setLocationRelativeTo(ownerDialog);
    }
    else
    {
      if (ownerFrame != null)
      {
        setLocationRelativeTo(ownerFrame);
      }
    }
    setVisible(true);
    return num;
  }


  /**
   * Same as showYesNoDialog(String), but with caller-supplied button labels.
   */
  public int showYesNoDialog(String text, String yesStr, String noStr)
  {
    buttonPanel.removeAll();
    yesButton.setText(yesStr);
    noButton.setText(noStr);
    infolabel.setIcon(questionIcon);
    buttonPanel.add(yesButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    buttonPanel.add(noButton,
      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    setTitle(" " + res.getString("question"));
    num = ERROR;
    setDisplayedString(text);
    yesButton.requestFocus();
    pack();
    if (ownerDialog != null)
    {
      setLocationRelativeTo(ownerDialog);
    }
    else
    {
      if (ownerFrame != null)
      {
        setLocationRelativeTo(ownerFrame);
      }
    }
    setVisible(true);
    return num;
  }

  /**
   * Reloads the shared bundle for the current default locale and resets all four button labels,
   * replacing any custom labels set by the overloads.
   */
  public void updateLocalizedStrings()
  {
    res = ResourceBundle.getBundle("vkc.gui.dialog", Locale.getDefault());
    okButton.setText(res.getString("ok"));
    yesButton.setText(res.getString("yes"));
    noButton.setText(res.getString("no"));
    cancelButton.setText(res.getString("cancel"));

  }

  /**
   * A null or empty text leaves the text area unchanged, so the message from the previous call
   * stays visible.
   */
  void setDisplayedString(String text)
  {
    if (text == null || text.length() == 0)
    {
      return;
    }
    message.setText(text);

  }

  /**
   * Builds the component tree once. Each constructor calls it after res is loaded, since every
   * button label is read from the bundle.
   */
  private void jbInit() throws Exception
  {
    getContentPane().setLayout(new GridBagLayout());

    okButton.setText(res.getString("ok"));
    okButton.setContentAreaFilled(true);
    // Each listener records its code and hides the dialog, which ends the blocking
    // setVisible(true) in the show method that opened it.
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        num = OK;
        thisDialog.setVisible(false);
      }
    });

    yesButton.setText(res.getString("yes"));
    yesButton.setContentAreaFilled(true);
    yesButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        num = YES;
        thisDialog.setVisible(false);
      }
    });

    noButton.setText(res.getString("no"));
    noButton.setContentAreaFilled(true);
    noButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        num = NO;
        thisDialog.setVisible(false);
      }
    });

    cancelButton.setText(res.getString("cancel"));
    cancelButton.setContentAreaFilled(true);
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        num = CANCEL;
        thisDialog.setVisible(false);
      }
    });

    infolabel.setIcon(infoIcon);
    contentPanel.setLayout(new GridBagLayout());
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.setOpaque(false);

    // The text area serves as a multi-line label. It is disabled so it cannot be focused or
    // edited, and its disabled text colour is black so it is not drawn greyed out. Without line
    // wrap, long lines widen the dialog when it is packed.
    message.setLineWrap(false);
    message.setOpaque(false);
    message.setEnabled(false);
    message.setDisabledTextColor(Color.black);
    message.setEditable(false);
    message.setFont(VKCUIDefaults.sansSerifBig);
    message.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    message.setForeground(Color.black);

    // Modality is what makes setVisible(true) block in the show methods. Without it they would
    // return ERROR at once.
    setModal(true);
    setTitle(" " + res.getString("infomsg"));
    // Grid of contentPanel: the icon sits at column 0 row 0 and the message at column 1 row 0. The
    // dummy spacer spans both columns in row 1, and the button row spans both columns in row 2.
    getContentPane().add(contentPanel,
      new GridBagConstraints(0, 0, 2, 2, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    contentPanel.add(infolabel,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    contentPanel.add(buttonPanel,
      new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
    // Default button row, which each show method clears and replaces.
    buttonPanel.add(okButton,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    contentPanel.add(dummy,
      new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    contentPanel.add(message,
      new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // Initial size only. Every show method calls pack(), which resizes the dialog to its preferred
    // size.
    this.setSize(350, 150);

  }

}
