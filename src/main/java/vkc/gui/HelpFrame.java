/*
 * Shows an HTML help page in a window whose title and File menu follow the application's locale.
 * Construction builds the menu and scroll pane, applies localized strings and registers with the
 * locale manager, so later locale changes relabel the frame. displayHelp stores the URL, centres
 * and shows the frame, then queues a task on the event thread that builds a fresh editor pane,
 * wires link handling and loads the page under a wait cursor. Links clicked in the page load into
 * that same pane.
 */
package vkc.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import vkc.misc.LocaleChangeEvent;
import vkc.misc.LocaleChangeListener;
import vkc.misc.LocaleManager;
import vkc.misc.VKCLogManager;

/**
 * This class contains a JFrame for help display
 */
public class HelpFrame extends JFrame implements LocaleChangeListener
{
	// Reference to current language
	private ResourceBundle language           	= null;
	/**
	 * Replaced on every page load by the queued task and null until the first displayHelp call.
	 */
	private JEditorPane editorPane 				= null;
	/**
	 * Kept so the previous pane's listener can be detached before that pane is dropped.
	 */
	private HyperlinkListener linkListener		= null;

	//JFC variables
	private JMenuItem closeMenuItem              = new JMenuItem();
	private JMenu fileMenu                       = new JMenu();

	private JScrollPane scrollPane               = new JScrollPane();
	private JMenuBar menuBar                     = new JMenuBar();

	private java.awt.Cursor waitCursor       	= new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR);
	private java.awt.Cursor defaultCursor    	= new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR);

	/**
	 * Written by displayHelp and read later by the queued task, so the page loaded is whatever URL
	 * is stored when the task runs.
	 */
	private URL url 							= null;

	//Construct the frame
	public HelpFrame()
	{
		// Any failure, such as a missing bundle or key, is only logged, so the frame can exist
		// without localized labels or without locale registration.
		try
		{
			jbInit();
			updateLocalizedStrings(Locale.getDefault());
			LocaleManager.getLocaleManager().addLocaleChangeListener(this);
		}
		catch(Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}
	}

	/**
	 * Constructor with locale
	 */
	public HelpFrame(Locale l)
	{
		try
		{
			jbInit();
			updateLocalizedStrings(l);
			LocaleManager.getLocaleManager().addLocaleChangeListener(this);
		}
		catch(Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}
	}

	/**
	 * Handelt Lokalitätswechsel
	 * @param e Event mit neuer Lokalität
	 * @see vkc.misc.LocaleChangeListener
	 */
	public void localeChanged(LocaleChangeEvent e)
	{
		updateLocalizedStrings(e.getLocale());
	}

	/**
	 * Aktualisiert alle String-Ressourcen entsprechend aktuellem Locale-Objekt
	 * @param l Locale
	 */
	public void updateLocalizedStrings(Locale l)
	{
		// getBundle throws MissingResourceException if no bundle matches. The constructors catch
		// it, but localeChanged passes it on.
		language  = ResourceBundle.getBundle("vkc.gui.helpframe",l);
		setTitle(language.getString("helpTitle"));
		fileMenu.setText(language.getString("file"));
		closeMenuItem.setText(language.getString("close"));
	}

	//Component initialization
	private void jbInit() throws Exception
	{
		// Placeholder title; updateLocalizedStrings overwrites it right after this method returns.
		setTitle("HelpFrame");

		getContentPane().setLayout(new GridBagLayout());

		// close window on pressing x button
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		menuBar.setBorder(new EmptyBorder(0,0,0,0));
		menuBar.setOpaque(true);
		menuBar.add(fileMenu);
		fileMenu.setText("File");
		closeMenuItem.setText("Close");
		closeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		fileMenu.add(closeMenuItem);
		setJMenuBar(menuBar);
		// The size must be set here because displayHelp reads getSize to centre the frame.
		setSize(750,500);
		getContentPane().add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Queued with invokeLater so that building and loading the Swing pane happens on the event
	 * dispatch thread.
	 */
	Runnable r = new Runnable()
	{
		public void run()
		{
			HelpFrame.this.setCursor(waitCursor);

			try
			{
				if(editorPane != null)
				{
					editorPane.removeHyperlinkListener(linkListener);
					scrollPane.remove(editorPane);
				}

				editorPane = new JEditorPane();
				editorPane.setEditable(false);
				editorPane.setBackground(new java.awt.Color(208,208,208));

				// ############################################################
				// einen HyperlinkListener für den Editor hinzufügen
				// ############################################################
				linkListener = new HyperlinkListener()
				{
					public void hyperlinkUpdate(HyperlinkEvent e)
					{
						if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
						{
							try
							{
								URL url = e.getURL();
								if(url != null)
								{
									// Loads the link target into the current pane; no history of
									// earlier pages is kept.
									editorPane.setPage(url);
								}
							}
							catch(IOException ex)
							{
								VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
							}
						}
					}
				};
				editorPane.addHyperlinkListener(linkListener);

				scrollPane.setViewportView(editorPane);

				try
				{
					editorPane.setVisible(true);
					// If loading fails with an IOException, the pane shows the exception message
					// as its text.
					editorPane.setPage(url);
					// Requests the top-left corner so the newly loaded page starts at its top.
					scrollPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
				}
				catch(IOException e)
				{
					editorPane.setText(e.getMessage());
				}
			}
			finally
			{
				// Restores the normal cursor even if building or loading throws.
				HelpFrame.this.setCursor(defaultCursor);
			}
		}
	};

	public void displayHelp(URL url)
	{
		this.url = url;

		try
		{
			Dimension scrDim = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameDim = this.getSize();
			// Centres the frame: with a 1920x1080 screen and a 750x500 frame, the location is
			// (960-375, 540-250) = (585, 290).
			this.setLocation(scrDim.width / 2 - frameDim.width / 2, scrDim.height / 2 - frameDim.height / 2);

			this.setVisible(true);
			try
			{
				SwingUtilities.invokeLater(r);
			}
			catch(Exception e)
			{
				VKCLogManager.errorLog(this, "", e.getMessage(), e);
			}
		}
		catch(Throwable ioe)
		{
			// Catches any Throwable from sizing, showing or queuing and only logs it.
			VKCLogManager.errorLog(this, "", ioe.getMessage(), ioe);
		}

	}

}
