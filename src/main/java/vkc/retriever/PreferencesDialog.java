/*
 * A Swing dialog for editing the retriever's preferences: which office suite converts documents
 * and the StarOffice connection string, the interface language, whether robots rules are followed,
 * whether Office and PDF files are converted, and a performance level from 1 to 10. The
 * constructors build the widgets in jbInit, then relabel them from the resource bundle in
 * reloadStrings, then pack. readSettings clears and refills the shared VKCSettings store, checks
 * which suites OfficeCheck finds installed, and copies the values into the controls. The OK
 * handler does the reverse: it writes the control values back into the same store, saves it, and
 * calls the retriever, so setRetriever must be called before OK is pressed.
 */
package vkc.retriever;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCSettings;

/**
 * Erzeugt einen Dialog f\u00fcr verschiedene Einstellungen. <code>PreferencesDialog</code> dient dazu, um folgende
 * Einstellungen separat vorzunehmen:
 *
 * <ul><li>Welches Office-Paket zur Konvertierung der Dokumente verwendet werden soll - Microsoft Office oder OpenOffice /
 * StarOffice. Dies h\u00e4ngt von der Installiertheit der beiden Office-Suiten ab.</li>
 * <li>Falls StarOffice zur Konvertierung verwendet werden soll, die Connection-String, um eine StarOffice-Instanz zu starten.
 * </li>
 * <li>Leistung der Anwendung, die als eine von zehn Stufen eingestellt werden kann.</li>
 * <li>Ob die Office-Dokumente konvertiert werden sollen</li>
 * <li>Ob die PDF-Dokumente konvertiert werden sollen</li>
 * <li>Ob das Robots Exclusion Protocol befolgt werden muss</li></ul>
 */

public class PreferencesDialog extends JDialog implements ChangeListener {

    /** Das <code>ResourceBundle</code> Objekt, das die Strings in der richtigen Sprache beinhaltet. Default ist Englisch. */
    public static ResourceBundle language = ResourceBundle.getBundle("vkc.retriever.retriever", Locale.ENGLISH);

    /**
     * Stacks the six sections in one column: office suite in row 0, language 1, formats 2, robots
     * 3, performance 4, buttons 5.
     */
    JPanel MainPanel = new JPanel();
    /**
     * Layout of MainPanel; the numbered layouts below each serve one panel, and gridBagLayout8
     * serves the content pane.
     */
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Holds the two suite buttons side by side in row 0, with the connection label and field
     * stacked below the StarOffice button in column 1.
     */
    JPanel RadioPanel = new JPanel();
    JPanel ButtonPanel = new JPanel();
    JPanel DocPanel = new JPanel();
    /**
     * Disabled by readSettings when OfficeCheck reports no Microsoft Office, so the user cannot
     * pick a missing suite.
     */
    JRadioButton MSRadioButton = new JRadioButton();
    JRadioButton SORadioButton = new JRadioButton();
    /**
     * Grouping makes the two suite buttons mutually exclusive; the action handlers also clear the
     * other button explicitly.
     */
    ButtonGroup OfficeButtons = new ButtonGroup();
    JLabel ConnectionLabel = new JLabel();
    /**
     * Editable and enabled only while StarOffice is chosen; its text is saved under
     * VKCLoaderServer.STAROFFICECONNECT only on the StarOffice path of the OK handler.
     */
    JTextField ConnectionField = new JTextField();
    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();

    /**
     * One store shared by readSettings, which clears and reloads it, and the OK handler, which
     * overwrites its keys and writes it back.
     */
    private VKCSettings settings = new VKCSettings();

    /**
     * Used only as the initial text of the connection field in jbInit; readSettings later replaces
     * that text from the stored settings.
     */
    private String connectionString = "";

    /**
     * Wert der Performanz-Einstellungen. Von 1 (niedrig) bis 10 (sehr hoch) konfigurierbar.
     */
    private int performanceVal;

    /**
     * Null until setRetriever is called; the OK handler calls updatePerformance and reloadStrings
     * on it.
     */
    private Retriever retriever;

    JPanel SliderPanel = new JPanel();

    /**
     * Configured in jbInit to the range 1 to 10 with a tick and label at each step, and snapping
     * to ticks, so it only yields whole levels.
     */
    JSlider PerformanceSlider = new JSlider();

    JLabel MinLabel = new JLabel();

    JLabel MaxLabel = new JLabel();

    /**
     * Titles the performance panel; reloadStrings replaces its title from the prefs_performance
     * key.
     */
    TitledBorder titledBorder;

    TitledBorder languageBorder;

    TitledBorder formatBorder;

    TitledBorder robotsBorder;

    TitledBorder radioBorder;

    /**
     * Together with GermanRadioButton in LanguageButtons; pressing either one switches the JVM
     * default locale and relabels the dialog at once.
     */
    JRadioButton EnglishRadioButton = new JRadioButton();

    JRadioButton GermanRadioButton = new JRadioButton();

    ButtonGroup LanguageButtons = new ButtonGroup();

    JCheckBox OfficeCheckBox = new JCheckBox();

    JCheckBox PdfCheckBox = new JCheckBox();

    JPanel LanguagePanel = new JPanel();

    JPanel RobotsPanel = new JPanel();

    /**
     * Stored as Retriever.useRobotsTXT with the text "true" or "false".
     */
    JCheckBox Robots = new JCheckBox();

    GridBagLayout gridBagLayout2 = new GridBagLayout();

    GridBagLayout gridBagLayout3 = new GridBagLayout();

    GridBagLayout gridBagLayout4 = new GridBagLayout();

    GridBagLayout gridBagLayout5 = new GridBagLayout();

    GridBagLayout gridBagLayout6 = new GridBagLayout();

    GridBagLayout gridBagLayout7 = new GridBagLayout();

    GridBagLayout gridBagLayout8 = new GridBagLayout();

    /** Konstruktor der Klasse <code>PreferencesDialog</code> */
    public PreferencesDialog(JFrame owner) {

        // Making the frame the owner ties the dialog to that frame's window.
        super(owner);

        // Order matters: jbInit creates the widgets with German placeholder texts, reloadStrings
        // replaces them with bundle texts, and pack sizes the dialog to the final labels.
        try {
            jbInit();
            reloadStrings();
            pack();

        } catch (Exception ex) {

            // A failure is only logged, so the dialog may be left partly built, and reloadStrings
            // or pack may not have run.
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /** Konstruktor der Klasse <code>PreferencesDialog</code>, ohne den Parent-Frame zu tragen. */
    public PreferencesDialog() {

        // Same build sequence as the owner constructor, for a dialog with no parent frame.
        try {
            jbInit();
            reloadStrings();
            pack();

        } catch (Exception ex) {

            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
        }
    }

    /**
     * Setzt das <code>Retriever</code>-Objekt, um die Retriever-Objekt-Methoden aufrufen zu k\u00f6nnen.
     *
     * @param ret
     *            Referenz auf Retriever-Objekt
     */
    public void setRetriever(Retriever ret) {

        this.retriever = ret;
    }

    /**
     * Setzt eine neue Sprache.
     *
     * @param lang
     *            Das <code>ResourceBundle</code>-Objekt, die neue Sprache beinhaltend
     */
    public void setLanguage(ResourceBundle lang) {

        // Assigns the static field, so every instance sees it; reloadStrings reassigns that field
        // from a default-locale bundle lookup, so the value set here lasts only until the next
        // reloadStrings call.
        this.language = lang;
    }

    /** Liest die "VKCSettings.cfg"-Datei, und tr\u00e4gt die Werte zu den entsprechenden Einstellungen ein. */
    public void readSettings() {

        // Any exception, for example a non-numeric Retriever.performance value, ends in the error
        // message, and controls already set before the failure keep their new state.
        try {
            // Clean up before reading
            settings.clear();

            // Read the settings
            settings.readSettings();

            // Installation probes that decide which suite buttons stay usable and which suite is
            // selected below.
            boolean MsOffice = OfficeCheck.isMSOfficeInstalled();
            boolean SOffice = OfficeCheck.isSOfficeInstalled();

            boolean settingsMS = false;
            boolean settingsSO = false;

            // The field starts locked each time, and only a StarOffice selection further down
            // unlocks it; ConnectionLabel is not touched here.
            ConnectionField.setEditable(false);
            ConnectionField.setEnabled(false);

            // Disable radio buttons, if the corresponding office suite is not installed
            if (!MsOffice) {

                MSRadioButton.setEnabled(false);
            }

            if (!SOffice) {

                SORadioButton.setEnabled(false);
            }

            // Read the default settings from VKCSettings.cfg file
            if (settings.getSetting("VKCLoaderServer.OFFICESUITE").equals("#officems#")) {

                ConnectionField.setText(settings.getSetting("VKCLoaderServer.STAROFFICECONNECT"));
                settingsMS = true;
            }

            if (settings.getSetting("VKCLoaderServer.OFFICESUITE").equals("#officestar#")) {

                ConnectionField.setText(settings.getSetting("VKCLoaderServer.STAROFFICECONNECT"));
                settingsSO = true;
            }

            // If the office suite in the setting files is installed,
            // select its corresponding radio-button
            if (!SOffice && !MsOffice) {

                SORadioButton.setSelected(false);
                MSRadioButton.setSelected(false);
            } else {

                if (settingsSO) {

                    if (SOffice) {

                        SORadioButton.setSelected(true);
                        ConnectionField.setEditable(true);
                        ConnectionField.setEnabled(true);
                    } else {

                        MSRadioButton.setSelected(true);
                    }
                }
                if (settingsMS) {

                    if (MsOffice) {

                        MSRadioButton.setSelected(true);
                    } else {

                        // This fallback selects StarOffice in code, so the field is unlocked by
                        // hand here; setSelected fires no action event and
                        // SORadioButton_actionPerformed does not run.
                        SORadioButton.setSelected(true);
                        ConnectionField.setEditable(true);
                        ConnectionField.setEnabled(true);
                    }
                }

            }

            // Load robot.txt -> checkBox
            if (settings.getSetting("Retriever.useRobotsTXT").equals("false")) {

                Robots.setSelected(false);
            } else {

                Robots.setSelected(true);
            }

            // Load convert Office -> checkBox
            if (settings.getSetting("Retriever.convertOffice").equals("false")) {

                OfficeCheckBox.setSelected(false);
            } else {

                OfficeCheckBox.setSelected(true);
            }

            // Load convert PDF -> checkBox
            if (settings.getSetting("Retriever.convertPDF").equals("false")) {

                PdfCheckBox.setSelected(false);
            } else {

                PdfCheckBox.setSelected(true);
            }

            // Load slider value
            String perVal = settings.getSetting("Retriever.performance");

            // A missing or empty value leaves the slider at its current position, which is 1 right
            // after jbInit.
            if (perVal != null && !perVal.equals("")) {

                // Out-of-range values are clamped into the slider's range. For example, "0"
                // becomes 1 and "15" becomes 10, which keeps setValue consistent with the stored
                // level.
                performanceVal = new Integer(perVal).intValue();

                // boundary checks
                if (performanceVal < 1) {

                    performanceVal = 1;
                }

                if (performanceVal > 10) {

                    performanceVal = 10;
                }

                // If the value differs from the slider's current one, setValue fires stateChanged,
                // which stores the same number in performanceVal again.
                PerformanceSlider.setValue(performanceVal);
            }
            // slider value loaded

            // Load language
            String lang = settings.getSetting("Retriever.language");

            // A missing language setting falls back to the JVM default locale: a German locale
            // gives "german" and every other locale gives "english".
            if (lang == null || lang.equals("")) {

                Locale locale = Locale.getDefault();

                if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {

                    lang = "german";
                } else {

                    lang = "english";
                }
            }

            // Only the exact text "english" selects English; "german" and any unrecognized value
            // select German. setSelected fires no action event, so the locale is not changed and
            // the strings are not reloaded here.
            if (lang.equals("english")) {

                EnglishRadioButton.setSelected(true);
            } else {

                GermanRadioButton.setSelected(true);
            }
            // end language loading

        } catch (Exception exc) {

            // The message text is fixed English, independent of the selected language.
            JOptionPane.showMessageDialog(this, "Could not read settings from VKCSettings.cfg!", "File Read Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Creates the borders and widgets, wires the listeners, and places everything with GridBag
     * constraints. The texts set here are German placeholders that reloadStrings overwrites,
     * except where noted.
     */
    void jbInit() throws Exception {

        // Borders are created
        languageBorder = new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Sprache");

        // All borders share the same etched style; reloadStrings later replaces these titles
        // through setTitle.
        titledBorder = new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Systemleistung");

        formatBorder = new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Dokumentenformate");

        robotsBorder = new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Robots Exclusion Protocol");

        // reloadStrings does not retitle this border, so its title stays as set here in every
        // language.
        radioBorder = new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Office-Paket");

        RadioPanel.setLayout( gridBagLayout2 );

        RadioPanel.setBorder( radioBorder );

        RadioPanel.setPreferredSize( new Dimension( 280, 110 ) );

        RadioPanel.setMinimumSize( new Dimension( 280, 110 ) );

        getContentPane().setLayout( gridBagLayout8 );

        MainPanel.setLayout( gridBagLayout1 );

        MainPanel.setMinimumSize( new Dimension( 365, 360 ) );

        MainPanel.setPreferredSize( new Dimension( 365, 360 ) );

        MainPanel.setToolTipText( "" );

        DocPanel.setLayout( gridBagLayout7 );

        DocPanel.setBorder( formatBorder );

        DocPanel.setMinimumSize( new Dimension( 280, 60 ) );

        DocPanel.setPreferredSize( new Dimension( 280, 60 ) );

        DocPanel.setToolTipText( "" );

        MSRadioButton.setMaximumSize( new Dimension( 120, 25 ) );

        MSRadioButton.setMinimumSize( new Dimension( 120, 25 ) );

        MSRadioButton.setPreferredSize( new Dimension( 120, 25 ) );

        MSRadioButton.setText( "Microsoft Office" );

        MSRadioButton.addActionListener( new ActionListener() {

                    public void actionPerformed( ActionEvent e ) {

                        MSRadioButton_actionPerformed( e );
                    }

                } );

        SORadioButton.setMaximumSize( new Dimension( 120, 25 ) );

        SORadioButton.setMinimumSize( new Dimension( 120, 25 ) );

        SORadioButton.setPreferredSize( new Dimension( 120, 25 ) );

        SORadioButton.setText( "Sun StarOffice" );

        SORadioButton.addActionListener( new ActionListener() {

                    public void actionPerformed( ActionEvent e ) {

                        SORadioButton_actionPerformed( e );
                    }

                } );

        // Label and field start disabled; only a StarOffice selection enables them.
        ConnectionLabel.setEnabled( false );

        ConnectionLabel.setMaximumSize( new Dimension( 120, 21 ) );

        ConnectionLabel.setMinimumSize( new Dimension( 120, 21 ) );

        ConnectionLabel.setPreferredSize( new Dimension( 120, 21 ) );

        ConnectionLabel.setText( "Verbindungsstring:" );

        ConnectionField.setEnabled( false );

        ConnectionField.setMinimumSize( new Dimension( 120, 21 ) );

        ConnectionField.setPreferredSize( new Dimension( 100, 21 ) );

        ConnectionField.setText( connectionString );

        OKButton.setMaximumSize( new Dimension( 100, 25 ) );

        OKButton.setMinimumSize( new Dimension( 100, 25 ) );

        OKButton.setPreferredSize( new Dimension( 100, 25 ) );

        OKButton.setText( "OK" );

        OKButton.addActionListener( new ActionListener() {

                    public void actionPerformed( ActionEvent e ) {

                        OKButton_actionPerformed( e );
                    }

                } );

        CancelButton.setMaximumSize( new Dimension( 100, 25 ) );

        CancelButton.setMinimumSize( new Dimension( 100, 25 ) );

        CancelButton.setPreferredSize( new Dimension( 100, 25 ) );

        CancelButton.setText( "Abbrechen" );

        CancelButton.addActionListener( new ActionListener() {

                    public void actionPerformed( ActionEvent e ) {

                        CancelButton_actionPerformed( e );
                    }

                } );

        SliderPanel.setBorder( titledBorder );

        SliderPanel.setMinimumSize( new Dimension( 68, 90 ) );

        SliderPanel.setPreferredSize( new Dimension( 68, 90 ) );

        SliderPanel.setLayout( gridBagLayout3 );

        // Ticks and labels at every step from 1 to 10, together with setSnapToTicks below,
        // restrict the slider to whole levels.
        PerformanceSlider.setMajorTickSpacing( 1 );

        PerformanceSlider.setMaximum( 10 );

        PerformanceSlider.setMinimum( 1 );

        PerformanceSlider.setMinorTickSpacing( 1 );

        PerformanceSlider.setPaintLabels( true );

        PerformanceSlider.setPaintTicks( true );

        PerformanceSlider.setMaximumSize( new Dimension( 32767, 45 ) );

        PerformanceSlider.setMinimumSize( new Dimension( 36, 45 ) );

        PerformanceSlider.setPreferredSize( new Dimension( 200, 45 ) );

        PerformanceSlider.setActionMap( null );

        // Set before the change listener is added, so this initial value does not reach
        // stateChanged and performanceVal keeps its default until readSettings or the user moves
        // the slider.
        PerformanceSlider.setValue( 1 );

        PerformanceSlider.setSnapToTicks( true );

        PerformanceSlider.setLayout( null );

        // The OK handler reads the slider directly, so performanceVal kept by stateChanged is not
        // needed to save the level.
        PerformanceSlider.addChangeListener( this );

        MinLabel.setText( "Niedrig" );

        MaxLabel.setText( "Hoch" );

        ButtonPanel.setMinimumSize( new Dimension( 78, 45 ) );

        ButtonPanel.setPreferredSize( new Dimension( 78, 45 ) );

        ButtonPanel.setLayout( gridBagLayout4 );

        EnglishRadioButton.setMaximumSize( new Dimension( 120, 25 ) );

        EnglishRadioButton.setMinimumSize( new Dimension( 120, 25 ) );

        EnglishRadioButton.setPreferredSize( new Dimension( 120, 25 ) );

        EnglishRadioButton.setText( "English" );

        EnglishRadioButton.addActionListener( new ActionListener() {

                    public void actionPerformed( ActionEvent e ) {

                        EnglishRadioButton_actionPerformed( e );
                    }

                } );

        GermanRadioButton.setMaximumSize( new Dimension( 120, 25 ) );

        GermanRadioButton.setMinimumSize( new Dimension( 120, 25 ) );

        GermanRadioButton.setPreferredSize( new Dimension( 120, 25 ) );

        GermanRadioButton.setText( "Deutsch" );

        GermanRadioButton.addActionListener( new ActionListener() {

                    public void actionPerformed( ActionEvent e ) {

                        GermanRadioButton_actionPerformed( e );
                    }

                } );

        OfficeCheckBox.setMaximumSize( new Dimension( 120, 25 ) );

        OfficeCheckBox.setMinimumSize( new Dimension( 120, 25 ) );

        OfficeCheckBox.setPreferredSize( new Dimension( 120, 25 ) );

        OfficeCheckBox.setText( "Office-Dokumente" );

        PdfCheckBox.setMaximumSize( new Dimension( 120, 25 ) );

        PdfCheckBox.setMinimumSize( new Dimension( 120, 25 ) );

        PdfCheckBox.setPreferredSize( new Dimension( 120, 25 ) );

        PdfCheckBox.setText( "PDF-Dokumente" );

        LanguagePanel.setBorder( languageBorder );

        LanguagePanel.setMinimumSize( new Dimension( 262, 60 ) );

        LanguagePanel.setPreferredSize( new Dimension( 262, 60 ) );

        LanguagePanel.setLayout( gridBagLayout6 );

        Robots.setMaximumSize( new Dimension( 120, 25 ) );

        Robots.setMinimumSize( new Dimension( 120, 25 ) );

        Robots.setPreferredSize( new Dimension( 120, 25 ) );

        Robots.setText( "Robots Exclusion Protocol befolgen" );

        RobotsPanel.setBorder( robotsBorder );

        RobotsPanel.setMinimumSize( new Dimension( 137, 60 ) );

        RobotsPanel.setPreferredSize( new Dimension( 137, 60 ) );

        RobotsPanel.setLayout( gridBagLayout5 );

        // RadioPanel grid: Microsoft at (0,0) and StarOffice at (1,0); the connection label sits
        // at (1,1) and the field at (1,2), under the StarOffice button.
        RadioPanel.add( MSRadioButton,
                new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 0, 0 ) , 0, 0 ) );

        RadioPanel.add( SORadioButton,
                new GridBagConstraints( 1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 0, 0 ) , 0, 0 ) );

        RadioPanel.add( ConnectionLabel,
                new GridBagConstraints( 1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.SOUTHWEST,
                        GridBagConstraints.NONE, new Insets( 0, 5, 0, 2 ) , 0, 0 ) );

        RadioPanel.add( ConnectionField,
                new GridBagConstraints( 1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 5, 5 ) , 0, 0 ) );

        // Every section row of MainPanel has weighty 0.1 and fills BOTH, so extra height is shared
        // equally among the six rows.
        MainPanel.add( ButtonPanel,
                new GridBagConstraints( 0, 5, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ) , 0, 0 ) );

        MainPanel.add( SliderPanel,
                new GridBagConstraints( 0, 4, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ) , 0, 0 ) );

        MainPanel.add( RobotsPanel,
                new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ) , 0, 0 ) );

        RobotsPanel.add( Robots,
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 0, 0 ) , 0, 0 ) );

        MainPanel.add( LanguagePanel,
                new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ) , 0, 0 ) );

        LanguagePanel.add( EnglishRadioButton,
                new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 0, 0 ) , 0, 0 ) );

        LanguagePanel.add( GermanRadioButton,
                new GridBagConstraints( 1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 0, 0 ) , 0, 0 ) );

        MainPanel.add( RadioPanel,
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ) , 0, 0 ) );

        // Slider panel grid: Min label in column 0, slider in column 2's neighbour column 1 with
        // the only horizontal weight, Max label in column 2, so resizing widens just the slider.
        SliderPanel.add( MinLabel,
                new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ) , 0, 0 ) );

        SliderPanel.add( MaxLabel,
                new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ) , 0, 0 ) );

        SliderPanel.add( PerformanceSlider,
                new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 5, 0, 5, 0 ) , 0, 0 ) );

        // OK and Cancel each get half the width, with 30-pixel side insets around each button.
        ButtonPanel.add( OKButton,
                new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets( 0, 30, 0, 30 ) , 0, 0 ) );

        ButtonPanel.add( CancelButton,
                new GridBagConstraints( 1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets( 0, 30, 0, 30 ) , 0, 0 ) );

        MainPanel.add( DocPanel,
                new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ) , 0, 0 ) );

        DocPanel.add( OfficeCheckBox,
                new GridBagConstraints( 0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 0, 0 ) , 0, 0 ) );

        DocPanel.add( PdfCheckBox,
                new GridBagConstraints( 1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL , new Insets( 0, 5, 0, 0 ) , 0, 0 ) );

        // The main panel fills the single cell of the content pane, with weights 1.0, so it takes
        // all space when the dialog is resized.
        getContentPane().add( MainPanel,
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ) , 0, 0 ) );

        // Groups are formed after the buttons are placed; grouping only links their selection and
        // has no effect on layout.
        OfficeButtons.add( MSRadioButton );

        OfficeButtons.add( SORadioButton );

        LanguageButtons.add( EnglishRadioButton );

        LanguageButtons.add( GermanRadioButton );
    }

    /**
     * Locks the connection field and label, because a string is only needed for StarOffice, and
     * clears the other suite button.
     */
    void MSRadioButton_actionPerformed( ActionEvent e ) {

        ConnectionField.setEditable( false );

        ConnectionField.setEnabled( false );

        ConnectionLabel.setEnabled( false );

        SORadioButton.setSelected( false );
    }

    /**
     * Unlocks the connection field and label for entering the StarOffice connection string, and
     * clears the Microsoft button.
     */
    void SORadioButton_actionPerformed( ActionEvent e ) {

        ConnectionField.setEditable( true );

        ConnectionField.setEnabled( true );

        ConnectionLabel.setEnabled( true );

        MSRadioButton.setSelected( false );
    }

    /**
     * Reads every control into the shared settings, saves the file, and refreshes the retriever.
     * Because the retriever is called unconditionally, setRetriever must have been called first.
     */
    void OKButton_actionPerformed( ActionEvent e ) {

        // Set the performance value of the application
        performanceVal = PerformanceSlider.getValue();
        // Applied before any check, so the retriever takes the new level even when the StarOffice
        // check below keeps the dialog open.
        retriever.updatePerformance( performanceVal );

        // Set the language settings
        if ( GermanRadioButton.isSelected() ) {

            // Writes "german" or "english", the same texts readSettings compares against.
            settings.setSetting( "Retriever.language", "String", "german" );

        } else {

            settings.setSetting( "Retriever.language", "String", "english" );
        }

        // Set the robots value of the application
        if ( Robots.isSelected() ) {

            settings.setSetting( "Retriever.useRobotsTXT", "String", "true" );

        } else {

            settings.setSetting( "Retriever.useRobotsTXT", "String", "false" );
        }

        // Set the convert Office value of the application
        if ( OfficeCheckBox.isSelected() ) {

            settings.setSetting( "Retriever.convertOffice", "String", "true" );

        } else {

            settings.setSetting( "Retriever.convertOffice", "String", "false" );
        }

        // Set the convert PDF value of the application
        if ( PdfCheckBox.isSelected() ) {

            settings.setSetting( "Retriever.convertPDF", "String", "true" );

        } else {

            settings.setSetting( "Retriever.convertPDF", "String", "false" );
        }

        // Set the performance value of the application
        settings.setSetting( "Retriever.performance", "String", ( new Integer( performanceVal ) ).toString() );

        // Set the settings for OfficeSuite: #officestar# for StarOffice and #officems# for MSOffice
        if ( SORadioButton.isSelected() ) {

            // StarOffice needs a non-empty connection string; a text of only spaces passes since
            // only length is checked. On an empty field the dialog stays open and nothing is
            // written, although the keys above are already changed in memory.
            if ( ConnectionField.getText() != null && ConnectionField.getText().length() > 0 ) {

                // The suite marker and the connection string are stored together, matching what
                // readSettings reads back.
                settings.setSetting( "VKCLoaderServer.OFFICESUITE", "String", "#officestar#" );

                settings.setSetting( "VKCLoaderServer.STAROFFICECONNECT", "String", ConnectionField.getText() );

                // Close the dialog
                this.setVisible( false );

                // Write the settings to VKCSettings.cfg
                try {

                    // The dialog is hidden before writing, so a write error message appears after
                    // it has closed.
                    settings.writeSettings();

                } catch ( Exception exc ) {

                    VKCLogManager.errorLog( this, "", exc.getMessage(), exc );

                    JOptionPane.showMessageDialog( this, "Could not write settings to VKCSettings.cfg!",
                            "File Write Error", JOptionPane.ERROR_MESSAGE );
                }

            } else {

                JOptionPane.showMessageDialog( this,
                        "You have to specify a Connection-String, if you intend to use StarOffice!",
                        "Empty String Error", JOptionPane.ERROR_MESSAGE );
            }

        } else if ( MSRadioButton.isSelected() ) {

            // Only the marker changes here; the stored StarOffice connection string keeps its
            // previous value.
            settings.setSetting( "VKCLoaderServer.OFFICESUITE", "String", "#officems#" );

            // Close the dialog
            this.setVisible( false );

            // Write the settings to VKCSettings.cfg
            try {

                settings.writeSettings();

            } catch ( Exception ex ) {

                VKCLogManager.errorLog( this, "", ex.getMessage(), ex );

                JOptionPane.showMessageDialog( this, "Could not write settings to VKCSettings.cfg!",
                        "File Write Error", JOptionPane.ERROR_MESSAGE );
            }
        } else {
            // no office suite installed, none chosen: save the other settings all the same
            this.setVisible( false );
            // Reached when no suite button is selected, for example when neither suite is
            // installed; the suite key keeps its old value and a write failure is only logged.
            try {
                settings.writeSettings();
            } catch ( Exception ex ) {
                VKCLogManager.errorLog( this, "", ex.getMessage(), ex );
            }
        }

        // Reload GUI strings in accordance with the new language
        // on the retriever dialog
        retriever.reloadStrings();
    }

    /** L\u00e4dt die Oberfl\u00e4chenaufschriften der Parameter-Dialogs neu, wahrscheinlich nach einem Sprachwechsel. */
    public void reloadStrings() {

        // Missing bundle keys raise MissingResourceException, which stops the remaining
        // relabelling and is logged; the widgets already relabelled keep their new text.
        try {

            // The lookup uses the JVM default locale, which the language buttons set. The static
            // field is replaced here, so a bundle passed to setLanguage does not survive this
            // call.
            language = ResourceBundle.getBundle( "vkc.retriever.retriever" );

            // The widgets are created with their field declarations, but the borders stay null
            // until jbInit runs, so these checks let the method run before or after jbInit.
            if ( MSRadioButton != null ) {

                MSRadioButton.setText( language.getString( "prefs_msoffice" ) );
            }

            if ( SORadioButton != null ) {

                SORadioButton.setText( language.getString( "prefs_staroffice" ) );
            }

            if ( ConnectionLabel != null ) {

                ConnectionLabel.setText( language.getString( "prefs_connection_string" ) );
            }

            if ( OKButton != null ) {

                OKButton.setText( language.getString( "prefs_ok" ) );
            }

            if ( CancelButton != null ) {

                CancelButton.setText( language.getString( "prefs_cancel" ) );
            }

            if ( Robots != null ) {

                Robots.setText( language.getString( "prefs_use_robots" ) );
            }

            if ( MinLabel != null ) {

                MinLabel.setText( language.getString( "prefs_low" ) );
            }

            if ( MaxLabel != null ) {

                MaxLabel.setText( language.getString( "prefs_high" ) );
            }

            if ( languageBorder != null ) {

                languageBorder.setTitle( language.getString( "prefs_language" ) );
                // Changing a border title does not relayout or repaint the panel by itself, so
                // validate and repaint make the new title appear.
                LanguagePanel.validate();
                LanguagePanel.repaint();
            }

            if ( titledBorder != null ) {

                titledBorder.setTitle( language.getString( "prefs_performance" ) );
                SliderPanel.validate();
                SliderPanel.repaint();
            }

            if ( formatBorder != null ) {

                formatBorder.setTitle( language.getString( "prefs_formats" ) );
                DocPanel.validate();
                DocPanel.repaint();
            }

            if ( robotsBorder != null ) {

                robotsBorder.setTitle( language.getString( "prefs_use_robots_border" ) );
                RobotsPanel.validate();
                RobotsPanel.repaint();
            }

            if ( OfficeCheckBox != null ) {

                OfficeCheckBox.setText( language.getString( "prefs_office_docs" ) );
            }

            if ( PdfCheckBox != null ) {

                PdfCheckBox.setText( language.getString( "prefs_pdf_docs" ) );
            }

            // Resizes the dialog to fit texts whose length changed with the language.
            this.pack();

        } catch ( Exception ex ) {

            VKCLogManager.errorLog( this, "", ex.getMessage(), ex );
        }
    }

    /**
     * Hides the dialog without touching the settings store. A locale change made through the
     * language buttons stays in effect, since Cancel does not reset it.
     */
    void CancelButton_actionPerformed( ActionEvent e ) {

        this.setVisible( false );
    }

    /**
     * Kept in step with the slider. The cast relies on the performance slider being the only
     * component that registers this listener.
     */
    public void stateChanged( ChangeEvent event ) {

        // Casting works because jbInit adds this listener only to PerformanceSlider.
        JSlider sl = (JSlider) event.getSource();

        performanceVal = sl.getValue();
    }

    /**
     * Locale.setDefault changes the default for the whole JVM, so later bundle lookups anywhere
     * pick German. The choice is saved to the settings file only when OK is pressed.
     */
    void GermanRadioButton_actionPerformed( ActionEvent e ) {

        EnglishRadioButton.setSelected( false );

        // Set the default locale to German
        Locale.setDefault( Locale.GERMAN );

        // Reload the strings
        this.reloadStrings();
    }

    /**
     * Mirror of the German handler: switches the JVM default locale to English and relabels the
     * dialog at once; saving still waits for OK.
     */
    void EnglishRadioButton_actionPerformed( ActionEvent e ) {

        GermanRadioButton.setSelected( false );

        // Set the default locale to English
        Locale.setDefault( Locale.ENGLISH );

        // Reload the strings
        this.reloadStrings();
    }
}
