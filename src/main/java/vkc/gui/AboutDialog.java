package vkc.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import vkc.misc.VKCLogManager;

public class AboutDialog extends JDialog
{

    private JPanel mainPanel;
    private GridBagLayout gridBagLayout1;
    private ImageIcon clabIcon;
    private JLabel imageLabel;
    private JSeparator separator;
    private JLabel versionLabel;
    private JLabel clabLabel;
    private JButton okButton;
    private JPanel panel;
    private GridBagLayout gridBagLayout2;
    private JLabel copyrightLabel;
    /**
     * Only the public constructor sets this, so the private constructor yields a dialog that
     * setVisible never centers.
     */
    private JFrame ownerFrame;
    /**
     * Stays null if jbInit or pack throws, which turns off the resize floor because
     * this_componentResized returns early on null.
     */
    private Dimension minimumSize;

    private AboutDialog()
    {
        mainPanel = new JPanel();
        gridBagLayout1 = new GridBagLayout();
        // getResource resolves the image relative to this class's package on the classpath.
        clabIcon = new ImageIcon(AboutDialog.class.getResource("siegel.gif"));
        imageLabel = new JLabel();
        separator = new JSeparator();
        versionLabel = new JLabel();
        clabLabel = new JLabel();
        okButton = new JButton();
        panel = new JPanel();
        gridBagLayout2 = new GridBagLayout();
        copyrightLabel = new JLabel();
        ownerFrame = null;
        minimumSize = null;
        try
        {
            jbInit();
            pack();
            // Read after pack so the floor equals the laid-out size that pack just applied.
            minimumSize = getPreferredSize();
        }
        catch(Exception e)
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }
    }

    public AboutDialog(JFrame owner, String title, String version)
    {
        // Passing the owner to JDialog ties the dialog's window to the frame; ownerFrame is kept
        // separately for centering.
        super(owner);
        mainPanel = new JPanel();
        gridBagLayout1 = new GridBagLayout();
        clabIcon = new ImageIcon(AboutDialog.class.getResource("siegel.gif"));
        imageLabel = new JLabel();
        separator = new JSeparator();
        versionLabel = new JLabel();
        clabLabel = new JLabel();
        okButton = new JButton();
        panel = new JPanel();
        gridBagLayout2 = new GridBagLayout();
        copyrightLabel = new JLabel();
        ownerFrame = null;
        minimumSize = null;
        try
        {
            jbInit();
            ownerFrame = owner;
            setTitle(title);
            // Title and version text are set before pack so the recorded minimum already fits the
            // version string's width.
            versionLabel.setText(version);
            pack();
            minimumSize = getPreferredSize();
        }
        catch(Exception e)
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }
    }

    //Component initialization
    private void jbInit()
        throws Exception
    {
        // Being modal, setVisible(true) blocks its caller until the dialog is hidden.
        setModal(true);
        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e)
            {
                this_componentResized(e);
            }
        }
        );
        mainPanel.setLayout(gridBagLayout1);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        imageLabel.setIcon(clabIcon);
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                okButton_actionPerformed(e);
            }
        }
        );
        panel.setLayout(gridBagLayout2);
        copyrightLabel.setText("Copyright (c) 2002");
        clabLabel.setText("Example Labs");
        // "Center" is the BorderLayout.CENTER constraint of the content pane's default layout.
        getContentPane().add(mainPanel, "Center");
        // Anchor 10 is CENTER and fill 0 is NONE; the icon spans two rows and has no weight, so
        // extra space goes to the right-hand panel.
        mainPanel.add(imageLabel, new GridBagConstraints(0, 0, 1, 2, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
        // Weight 1.0 with fill 1 (BOTH) lets the text panel take all extra width and height, with
        // 10 px gaps on both sides.
        mainPanel.add(panel, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, 10, 1, new Insets(0, 10, 0, 10), 0, 0));
        panel.add(separator, new GridBagConstraints(0, 3, 1, 1, 1.0D, 0.0D, 10, 2, new Insets(10, 0, 10, 0), 0, 0));
        panel.add(clabLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(versionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 10, 0), 0, 0));
        panel.add(okButton, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(copyrightLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 10, 0), 0, 0));
    }

    void okButton_actionPerformed(ActionEvent e)
    {
        setVisible(false);
        // dispose releases the window's native resources once it is hidden.
        dispose();
    }

    public void setVisible(boolean b)
    {
        // Centering happens on each show, so the dialog follows the owner if the owner has moved.
        if(b && ownerFrame != null)
            setLocationRelativeTo(ownerFrame);
        super.setVisible(b);
    }

    // keeps the dialog from being resized below its preferred size
    void this_componentResized(ComponentEvent e)
    {
        try
        {
            if(minimumSize == null)
                return;
            Dimension actualSize = e.getComponent().getSize();
            if(actualSize == null)
                return;
            if(actualSize.width < minimumSize.width)
                actualSize = new Dimension(minimumSize.width, actualSize.height);
            if(actualSize.height < minimumSize.height)
                actualSize = new Dimension(actualSize.width, minimumSize.height);
            // Each axis is clamped on its own: with a 300x200 floor, a drag to 250x220 becomes
            // setSize(300, 220). setSize runs even when nothing was clamped.
            setSize(actualSize.width, actualSize.height);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
}
