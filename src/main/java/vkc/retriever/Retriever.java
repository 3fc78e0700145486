/*
 * Lets the user pick base documents and a set of start URLs, then runs a multi-threaded web
 * retrieval that ranks pages by their similarity to those documents. The start URLs come either
 * from the URL-list tab or from a search-engine query built from the search-terms field. Pressing
 * Start locks the inputs and runs run() on a new thread. That method checks the input, loads the
 * documents into a DocumentSimilarity, builds the result, comparison and agent queues, and starts
 * part of a fixed pool of VKCRetrievalAgent threads together with a result distribution and a
 * timer thread. While a search runs, a one-second Swing Timer reads the comparison queue to drive
 * the progress bar; Stop, Exit or closing the window tears the workers down through destruct().
 * The collected results can be copied to the clipboard as percentage lines or saved as an HTML
 * list, and every label is localized from a ResourceBundle whose locale comes from the
 * "Retriever.language" setting.
 */
package vkc.retriever;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import vkc.analyse.Analyser;
import vkc.converter.DocConverter;
import vkc.gui.AboutDialog;
import vkc.gui.HelpFrame;
import vkc.misc.DocumentSimilarity;
import vkc.misc.VKCLogManager;
import vkc.misc.VKCSettings;
import vkc.util.VKCStringUtils;

/**
 * Webcrawler Retriever that searches the web for similar documents
 * 
 */
public class Retriever extends JFrame implements Runnable {                                           

    
    /**
     * Choices offered in the search-depth combo box. The box is made editable, so run() still
     * parses whatever text is selected with new Integer and rejects values of zero or less.
     */
    public static String[] DEPTH_ARRAY = {"1","2","3","4","5"};
    /**
     * Result counts offered for a search-engine query; run() parses the selected entry and passes
     * it to searchFor as the number of results to fetch.
     */
    private static String[] RES_ARRAY = {"10","20","30","40","50","100","1000"};
    private static boolean debug=false;
    /**
     * Size of the agents array built for each run. Only agentAmount of them are started (4 to 8 by
     * the formula in run()), and this constant also scales the perf value handed to every agent.
     */
    final static int NUMBER_OF_AGENTS     = 8;
    /**
     * Passed to VKCRetrievalTimerThread as its timeOut argument for every run.
     */
    final static int TIMEOUT              = 120;
    /**
     * Index of the URL-list tab; it matches because urlPanel is the first tab added to
     * StartTabbedPane in jbInit().
     */
    final static int TABBED_PANE_URL_LIST = 0;
    
    /**
     * Initial bundle, replaced in jbInit() and reloadStrings() by the "vkc.retriever.retriever"
     * bundle once the default locale has been set.
     */
    public static ResourceBundle language = ResourceBundle.getBundle("vkc.retriever.Retriever");    
    
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    ImageIcon appIcon;
    JMenuBar MenuBar = new JMenuBar();
    JMenu FileMenu = new JMenu();
    JMenu EditMenu = new JMenu();
    JMenu HelpMenu = new JMenu();
    JMenuItem SelectBaseDocumentsMenuItem = new JMenuItem();
    JMenuItem CopyResultsMenuItem = new JMenuItem();
    JMenuItem SaveResultsMenuItem = new JMenuItem();
    JMenuItem DocumentationMenuItem = new JMenuItem();
    JMenuItem AboutMenuItem = new JMenuItem();
    JPanel MainPanel = new JPanel();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    JTabbedPane StartTabbedPane = new JTabbedPane();
    JPanel ControlPanel = new JPanel();
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    /**
     * Created in run() together with the agents array, so destruct() uses a non-null value here as
     * the sign that agents exist and must be killed.
     */
    VKCRetrievalResultDistribution resultDistribution;
    RetrievalTree         ResultList = new RetrievalTree();
    JRadioButton depthButton = new JRadioButton();
    JComboBox             depthBox = new JComboBox(DEPTH_ARRAY);
    JRadioButton      tresholdButton = new JRadioButton();
    ButtonGroup    ControlButtons = new ButtonGroup();
    JTextField     tresholdField = new JTextField();
    JButton      startButton = new JButton();
    JButton       stopButton = new JButton();
    JSeparator   controlSeparator = new JSeparator();
    JPanel         StatePanel = new JPanel();
    GridBagLayout gridBagLayout8 = new GridBagLayout();
    JLabel      progressLabel = new JLabel();
    TitledBorder fileBorder;
    TitledBorder resultBorder;
    VKCUrlPanel urlPanel;
    JPanel searchPanel = new JPanel();
    JLabel  resultsLabel = new JLabel();
    JLabel  urlLabel = new JLabel();
    JComboBox resultsBox  = new JComboBox(RES_ARRAY);
    JComboBox engineBox;
    JLabel engineLabel    = new JLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JTextField  urlField = new JTextField();
    JFileChooser          fileDialog = new JFileChooser();
    JMenuItem   ExitMenuItem = new JMenuItem();
    /**
     * Performance level 1..10 that sets how many agents start. It defaults to NUMBER_OF_AGENTS and
     * is overwritten in run() from the "Retriever.performance" setting.
     */
    private int performanceVal=NUMBER_OF_AGENTS;
    
    
    public JMenuBar    HelpFrameMenuBar      = null;
    public JMenu       HelpFrameFileMenu     = null;
    public JScrollPane HelpScrollPane        = null;
    public JMenuItem   HelpMenuItem          = null;
    public JMenuItem   CloseHelpMenuItem     = null;
    public JLabel      CopyrightLabel        = null;
    public JLabel      SiemensLabel          = null;
    public JLabel      VersionLabel          = null;
    public JButton     ivjJButton8           = null;
    public JLabel      ClabLogo              = null;
    public JPanel      AboutFrameContentPane = null;
    /**
     * Holds the ranked results of the current run; the copy and save-as-HTML handlers read it
     * through makeArray().
     */
    VKCRetrievalResultQueue resultQueue;
    /**
     * Queue of URLs still to compare; the progress timer reads its size each second, and
     * destruct() empties it and sets it to null.
     */
    VKCRetrievalComparisonQueue urlQueue;
    VKCRetrievalAgentsQueue agentQueue;
    VKCRetrievalTimerThread timerThread;
    
    /**
     * All NUMBER_OF_AGENTS agents of the current run, indexed by their number; set to null by
     * destruct().
     */
    VKCRetrievalAgent[] agents;
    
    
    /**
     * Rebuilt at the start of each run, so base documents from an earlier run are not carried
     * over.
     */
    DocumentSimilarity ds;
    KeywordThread kt;
    Vector valueVec = new Vector();
    JFileChooser fc=new JFileChooser();
    VKCSearchInterface searchInterface=new VKCSearchInterface();
    private int agentAmount;
    /**
     * Count of analysed pages shown by the progress bar. run() resets it to 1 and setActualURL
     * updates it.
     */
    int analysisNumber=1;
    private StringSelection sSelection;
    private Timer timer;
    /**
     * Overwritten every second by the progress timer with urlQueue.insertedUrls();
     * increaseFoundUrls adds to it in between.
     */
    private int foundUrls;
    private Thread thread;
    private HelpFrame helpFrame;
    private VKCSettings settings=new VKCSettings();
    /**
     * True only between a successful start in run() and the next setStartable(); updatePerformance
     * does nothing while it is false.
     */
    private boolean isRunning=false;
    public Font MenuFont = new Font("Default", Font.PLAIN, 12);
    JMenuItem PreferencesMenuItem = new JMenuItem();
    public JTextPane    HelpTextPane          = null;
    PreferencesDialog preferencesDialog;
    JButton KeywordsButton = new JButton();
    JProgressBar ProgressBar =new JProgressBar();
    JScrollPane fileScrollPane = new JScrollPane();
    JButton fileButton = new JButton();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    JPanel filePanel = new JPanel();
    JTextArea fileTextArea = new JTextArea();
    
    //Construct the frame
    public Retriever() {
        // Sets the JDK URL client's default read timeout to 10000 ms, so a stalled page read fails
        // instead of blocking a worker forever.
        System.getProperties().setProperty("sun.net.client.defaultReadTimeout","10000");
        try {
            // Both paths are resolved from the working directory, so the program must be started
            // from its install folder for the converter binaries and language data to be found.
            DocConverter.setBasePath(new File(".").getCanonicalPath()+"/bin/win32/");
            Analyser.init(new File(".").getCanonicalPath()+"/lang");
            thread=new Thread(this);
            if(debug){
                System.out.println("Init thread:"+thread.toString());
            }
            // jbInit() builds the components with fixed German labels, and reloadStrings() then
            // overwrites them from the bundle, so the two calls must stay in this order. Any
            // exception is only logged, which can leave the frame partly built.
            jbInit();
            reloadStrings();
        }
        catch(Exception e) {
                VKCLogManager.errorLog(this,"",e.getMessage(),e);
        }
    }
    //Main method
    public static void main(String[] args) {
        
        // Logging goes both to files named with this prefix and suffix and to the console.
        VKCLogManager.init("c:/temp/test_",".log");
        VKCLogManager.setEnableLogging(true);
        VKCLogManager.setLogToConsole(true);
        
        try  {
            // If the Windows look and feel is unavailable, the exception is ignored and Swing
            // keeps its default look.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e){ }
        
        Retriever retriever = new Retriever();
        retriever.setSize(500, 600);
        retriever.setVisible(true);        
    }
    //Component initialization
    private void jbInit() throws Exception {
        // The settings are re-read from storage here and before every later lookup, so changes
        // saved by other parts of the program are picked up.
        settings.clear();
        settings.readSettings();
        String lang = settings.getSetting("Retriever.language");
        
        // A setting of "german" selects German and any other non-empty value selects English. With
        // no setting, the JVM default is kept only if it equals Locale.GERMAN or Locale.ENGLISH
        // exactly. Because Locale.equals compares the country as well, a default of en_US or de_DE
        // falls to German.
        Locale locale=Locale.getDefault();
        if(!lang.equals("") && lang!=null) {
            if(lang.equals("german")) {
                locale=Locale.GERMAN;
            }
            else {
                locale=Locale.ENGLISH;
            }
            
        }
        else {
            if(!locale.equals(Locale.GERMAN) &&
            !locale.equals(Locale.ENGLISH)) {
                locale=Locale.GERMAN;
            }
            
            
        }
        
        
        // The default locale must be set before getBundle, since the bundle is looked up for the
        // default locale. Help and reloadStrings() read the same default later.
        Locale.setDefault(locale);
        language = ResourceBundle.getBundle("vkc.retriever.retriever");
        
        Locale.setDefault(locale);
        
       // urlPanel has to exist before reloadStrings() runs, because that method calls
       // urlPanel.reloadStrings() without a null check.
       urlPanel=new VKCUrlPanel();
       
       // Preferences dialog
       preferencesDialog = new PreferencesDialog(this);
       preferencesDialog.setTitle("Voreinstellungen");
       preferencesDialog.setLanguage(language);
       
        // Image
        appIcon = new ImageIcon(Retriever.class.getResource("windowIcon.gif"));
        
        // Borders
        
        fileBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Basisdokument(e)");
        // These border titles are temporary; reloadStrings() replaces both borders with new
        // TitledBorders carrying localized titles.
        resultBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,Color.gray),"Gefundene Dokumente");
        getContentPane().setLayout(gridBagLayout1);
        
        // Menus
        FileMenu.setText("Datei");
        EditMenu.setText("Bearbeiten");
        HelpMenu.setText("Hilfe");
        SelectBaseDocumentsMenuItem.setText("Basisdokumente auswählen");
        SelectBaseDocumentsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SelectBaseDocumentsMenuItem_actionPerformed(e);
            }
        });
        // Copy and save stay disabled until setCopyEnabled/setHtmlEnabled turn them on, which
        // guarantees that resultQueue exists when their handlers run.
        CopyResultsMenuItem.setText("Kopieren");
        CopyResultsMenuItem.setEnabled(false);
        SaveResultsMenuItem.setText("Als HTML speichern");
        SaveResultsMenuItem.setEnabled(false);
        CopyResultsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Builds one line per result in queue order. The similarity is scaled to a
                // percentage and cut, not rounded, to at most two decimals by slicing its string
                // form. For example 0.123456 gives "12.3456", the dot is followed by four digits,
                // so offset is 2 and the line starts "12.34%"; 0.5 gives "50.0", offset 1 and
                // "50.0%".
                VKCRetrievalComparisonResult[] resarray = resultQueue.makeArray();
                int arl = resarray.length;
                String str = "";
                String strVal = "";
                String sString = "";
                
                for(int count=0;count<arl;count++) {
                    VKCRetrievalComparisonResult tmpResult = resarray[count];
                    double val = tmpResult.getResult();
                    val = val*100;
                    strVal = new Double(val).toString();
                    int decimal = strVal.lastIndexOf(".") + 1;
                    int offset;
                    if(strVal.length()-decimal < 2) {
                        offset = strVal.length()-decimal;
                    }
                    
                    else {
                        offset = 2;
                    }
                    
                    str = strVal.substring(0, decimal+offset) +
                    "% "+tmpResult.getURL().toString();
                    sString = sString + str + "\n";
                    
                }
                
                String cpyStr = sString;
                
                if(cpyStr != null) {
                    // The text goes to the system clipboard with no clipboard owner, so nothing is
                    // notified when other content replaces it.
                    sSelection = new StringSelection(cpyStr);
                    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clip.setContents(sSelection, null);
                    
                }
                
                // The references are dropped at once, since the clipboard keeps its own reference
                // to the selection.
                cpyStr = null;
                sSelection = null;
            }
        });
        // Writes the results as an HTML page with a heading, the current date and one link per
        // result, using the same percentage truncation as the copy handler.
        SaveResultsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                   fc.setFont(MenuFont);
                   
                   int returnVal = fc.showSaveDialog(Retriever.this);
                   if(returnVal == JFileChooser.APPROVE_OPTION) {
                       File file = fc.getSelectedFile();
                       if(file != null) {
                           String tmpStr =
                           "<!doctype html public \"-//w3c//dtd html 4.0 "+
                           "transnational//en\">\n<html>\n"+
                           "<head>\n"+
                           "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n";
                           tmpStr = tmpStr + "<meta name=\"GENERATOR\" content=\"Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.9) Gecko/20020311\">\n"+
                           "<title>Retrieval Results</title>\n</head>\n"+
                           "<body bgcolor=\"#bbbbbb\">\n";
                           tmpStr = tmpStr+"<h1><center><i>Retrieval Results</i></center></h1>\n";
                           String mText = urlField.getText();
                           if(mText != null) {
                               tmpStr = tmpStr + "<br>\n<br>\n"+
                               "<b>Date: </b>" + new Date().toString() + "<br><ul>";
                               
                               VKCRetrievalComparisonResult[] resarray = resultQueue.makeArray();
                               int arl = resarray.length;
                               String str = "";
                               String strVal = "";
                               for(int count=0;count<arl;count++) {
                                   VKCRetrievalComparisonResult tmpResult = resarray[count];
                                   double val = tmpResult.getResult();
                                   val = val*100;
                                   strVal = new Double(val).toString();
                                   int decimal = strVal.lastIndexOf(".") + 1;
                                   int offset;
                                   if(strVal.length()-decimal < 2) {
                                       offset = strVal.length()-decimal;
                                   }
                                   
                                   else {
                                       offset = 2;
                                   }
                                   
                                   str = strVal.substring(0, decimal+offset) +
                                   "% "+tmpResult.getURL().toString();
                                   tmpStr = tmpStr+"<li><a href='"+escapeHtml(str.substring(str.indexOf("h"),str.length()))+"'>"+escapeHtml(str)+"</a>"+"</li>\n";
                                   
                               }
                               
                               tmpStr = tmpStr+"</ul><br>(c) 2002 Acme Labs</html>";
                               
                               
                               // An existing file is deleted first, so the new page fully replaces
                               // it.
                               if(file.exists()) {
                                   file.delete();
                               }
                               
                               // FileWriter uses the platform's default encoding; the whole page
                               // is written with a single write call.
                               BufferedWriter buf = new BufferedWriter(new FileWriter(file));
                               buf.write(tmpStr,0,tmpStr.length());
                               buf.close();
                           }
                           
                       }
                       
                   }
                   
               }
               
               catch(Exception exc) {
                    // Any failure, including an I/O error on the chosen file, is logged and shown
                    // in a dialog. String.valueOf turns a null message into the text "null"
                    // instead of throwing.
                    if(debug)exc.printStackTrace();
                    VKCLogManager.errorLog(Retriever.this,"",exc.getMessage(),exc);
                    JOptionPane.showMessageDialog(Retriever.this, String.valueOf(exc.getMessage()), Retriever.this.getTitle(), JOptionPane.ERROR_MESSAGE);
               }
               
            }
        });
        DocumentationMenuItem.setText("Dokumentation");
        DocumentationMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DocumentationMenuItem_actionPerformed(e);
            }
        });
        AboutMenuItem.setText("Über");
        AboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AboutMenuItem_actionPerformed(e);
            }
        });
        setJMenuBar(MenuBar);
        setTitle("Acme Retriever");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Window closing is routed to this_windowClosing, which stops all workers and ends
                // the JVM.
                this_windowClosing(e);
            }
        });
        MainPanel.setLayout(gridBagLayout4);
        ControlPanel.setLayout(gridBagLayout7);
        StartTabbedPane.setBorder(BorderFactory.createEtchedBorder());
        depthButton.setToolTipText("");
        depthButton.setActionCommand("depthButton");
        // The negative right inset pulls the combo box or text field next to each radio button
        // closer to its label.
        depthButton.setMargin(new Insets(2, 2, 2, -5));
        // Depth mode is the default, which is why the threshold field starts disabled below.
        depthButton.setSelected(true);
        depthButton.setText("Suchtiefe:");
        depthButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                depthButton_actionPerformed(e);
            }
        });
        tresholdButton.setMargin(new Insets(2, 2, 2, -5));
        tresholdButton.setText("Suchbarriere (in %):");
        tresholdButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tresholdButton_actionPerformed(e);
            }
        });
        tresholdField.setBackground(SystemColor.window);
        tresholdField.setEnabled(false);
        tresholdField.setMinimumSize(new Dimension(121, 21));
        tresholdField.setPreferredSize(new Dimension(125, 21));
        // The default threshold of 10 percent becomes a cancel value of 0.10 in run().
        tresholdField.setText("10");
        startButton.setMaximumSize(new Dimension(70, 27));
        startButton.setMinimumSize(new Dimension(70, 27));
        startButton.setPreferredSize(new Dimension(70, 27));
        startButton.setText("Start");
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startButton_actionPerformed(e);
            }
        });
        stopButton.setEnabled(false);
        stopButton.setMaximumSize(new Dimension(70, 27));
        stopButton.setMinimumSize(new Dimension(70, 27));
        stopButton.setPreferredSize(new Dimension(70, 27));
        stopButton.setText("Stopp");
        stopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopButton_actionPerformed(e);
            }
        });
        
        ResultList.setBackground(UIManager.getColor("Viewport.background"));
        ResultList.setBorder(resultBorder);
        
        StatePanel.setLayout(gridBagLayout8);
        StatePanel.setBorder(BorderFactory.createEtchedBorder());
        StatePanel.setMinimumSize(new Dimension(46, 50));
        StatePanel.setPreferredSize(new Dimension(46, 50));
        progressLabel.setMaximumSize(new Dimension(46, 25));
        progressLabel.setMinimumSize(new Dimension(46, 25));
        progressLabel.setPreferredSize(new Dimension(46, 25));
        progressLabel.setText("Analyse:");
        MainPanel.setMinimumSize(new Dimension(500, 600));
        MainPanel.setPreferredSize(new Dimension(500, 600));
        MainPanel.setToolTipText("");
        String[] engines = searchInterface.getSearchEngines();
        // A null engine list is replaced by an empty one, so the frame still builds and only the
        // search-engine tab is left without choices.
        if(engines == null) {
            // continue with an empty engine list
            engines = new String[0];
            JOptionPane.showMessageDialog(null, language.getString("error_no_descriptions_message"), language.getString("error_no_descriptions_title"), JOptionPane.INFORMATION_MESSAGE);
            
        }
        
        engineBox = new JComboBox(engines);
        depthBox.setBackground(SystemColor.menu);
        // Because the box is editable, non-numeric text can reach run(), where new Integer throws
        // and the catch block shows the error.
        depthBox.setEditable(true);
        depthBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                depthBox_actionPerformed(e);
            }
        });
        ControlPanel.setBorder(BorderFactory.createEtchedBorder());
        searchPanel.setLayout(gridBagLayout2);
        searchPanel.setEnabled(false);
        resultsLabel.setMaximumSize(new Dimension(127, 21));
        resultsLabel.setMinimumSize(new Dimension(127, 21));
        resultsLabel.setPreferredSize(new Dimension(127, 21));
        resultsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        resultsLabel.setText("Anzahl der Ergebnisse:");
        urlLabel.setMaximumSize(new Dimension(72, 21));
        urlLabel.setMinimumSize(new Dimension(72, 21));
        urlLabel.setPreferredSize(new Dimension(72, 21));
        urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        urlLabel.setText("Suchbegriffe:");
        engineLabel.setMaximumSize(new Dimension(86, 21));
        engineLabel.setMinimumSize(new Dimension(86, 21));
        engineLabel.setPreferredSize(new Dimension(86, 21));
        engineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        engineLabel.setText("Suchmaschine:");
        urlField.setBackground(SystemColor.window);
        ExitMenuItem.setText("Ende");
        ExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExitMenuItem_actionPerformed(e);
            }
        });
        PreferencesMenuItem.setActionCommand("Preferences");
        PreferencesMenuItem.setText("Einstellungen");
        PreferencesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PreferencesMenuItem_actionPerformed(e);
            }
        });
        KeywordsButton.setAlignmentX((float) 0.5);
        KeywordsButton.setMaximumSize(new Dimension(32767, 27));
        KeywordsButton.setText("Schlagwörter");
        KeywordsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                KeywordsButton_actionPerformed(e);
            }
        });
        ProgressBar.setMaximumSize(new Dimension(32767, 25));
        ProgressBar.setMinimumSize(new Dimension(640, 25));
        ProgressBar.setPreferredSize(new Dimension(640, 25));
        ProgressBar.setToolTipText("");
        ProgressBar.setString("Verbleibende Verweise: (0)");
        ProgressBar.setMaximum(0);
        ProgressBar.setValue(0);
        ProgressBar.setStringPainted(true);
        // Fires every 1000 ms on the Swing event thread while a search runs. The bar maximum is
        // the queue size plus analysisNumber and its value is analysisNumber: with 30 queued URLs
        // and analysisNumber 10 the bar shows 10 of 40, that is 25%. The null check covers ticks
        // after destruct() has cleared urlQueue.
        timer =new Timer(1000, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (urlQueue != null)
                {
                    int qSize = urlQueue.size();
                    
                    foundUrls = urlQueue.insertedUrls();
                    
                    ProgressBar.setString(language.getString("gui_remaining_links")+" "+qSize);
                    ProgressBar.setMaximum(qSize + analysisNumber);
                    ProgressBar.setValue(analysisNumber);
                }
            }
        }
        );
        engineBox.setBackground(SystemColor.menu);
        resultsBox.setBackground(SystemColor.menu);
        fileButton.setText("...");
        fileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileButton_actionPerformed(e);
            }
        });
        filePanel.setLayout(gridBagLayout5);
        filePanel.setBorder(fileBorder);
        fileTextArea.setBackground(SystemColor.window);
        fileTextArea.setEnabled(true);
        fileTextArea.setToolTipText("");
        fileScrollPane.getViewport().setBackground(SystemColor.window);
        MenuBar.add(FileMenu);
        MenuBar.add(EditMenu);
        MenuBar.add(HelpMenu);
        FileMenu.add(SelectBaseDocumentsMenuItem);
        FileMenu.addSeparator();
        FileMenu.add(ExitMenuItem);
        EditMenu.add(CopyResultsMenuItem);
        EditMenu.add(SaveResultsMenuItem);
        EditMenu.addSeparator();
        EditMenu.add(PreferencesMenuItem);
        HelpMenu.add(DocumentationMenuItem);
        HelpMenu.add(AboutMenuItem);
        // MainPanel stacks, from top to bottom: base documents (row 0), the tabbed URL source (row
        // 1), controls (row 2), results (row 3) and status (row 4). Only the document and result
        // rows grow vertically, each with weight 0.3.
        getContentPane().add(MainPanel, new GridBagConstraints(0, 1, 1, 5, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The URL-list tab is added first and so sits at index 0, the value of
        // TABBED_PANE_URL_LIST.
        StartTabbedPane.add(urlPanel, "Mit URL-Liste arbeiten");
        StartTabbedPane.add(searchPanel, "Mit Suchmaschine suchen");
        searchPanel.add(urlLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 1), 0, 0));
        searchPanel.add(urlField, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 1), 0, 0));
        searchPanel.add(engineLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 1), 0, 0));
        searchPanel.add(engineBox, new GridBagConstraints(1, 1, 1, 1, 0.33, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        searchPanel.add(resultsLabel, new GridBagConstraints(2, 1, 1, 1, 0.33, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 1), 0, 0));
        searchPanel.add(KeywordsButton, new GridBagConstraints(4, 0, 1, 1, 0.33, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        searchPanel.add(resultsBox, new GridBagConstraints(4, 1, 1, 1, 0.33, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        MainPanel.add(filePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.3
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        filePanel.add(fileButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        filePanel.add(fileScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
        fileScrollPane.getViewport().add(fileTextArea, null);
        MainPanel.add(ControlPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        // Controls row 0 holds the depth pair in columns 0-1 and the threshold pair in columns
        // 2-3. Row 1 holds the separator across all four columns, and row 2 holds Start and Stop,
        // each spanning two columns.
        ControlPanel.add(depthBox, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        ControlPanel.add(depthButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 1), 0, 0));
        MainPanel.add(ResultList, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.3
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        MainPanel.add(StatePanel, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
        StatePanel.add(progressLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 1, 1));
        StatePanel.add(ProgressBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.5
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));
        ControlPanel.add(tresholdButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 1), 0, 0));
        ControlPanel.add(tresholdField,      new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        ControlPanel.add(startButton, new GridBagConstraints(0, 2, 2, 1, 0.5, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ControlPanel.add(stopButton, new GridBagConstraints(2, 2, 2, 1, 0.5, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ControlPanel.add(controlSeparator, new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        MainPanel.add(StartTabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        // Other
        setIconImage(appIcon.getImage());
        // The ButtonGroup makes the two radio buttons mutually exclusive; their handlers also
        // switch which input field is enabled.
        ControlButtons.add(depthButton);
        ControlButtons.add(tresholdButton);
        
    }
    
    
    // Start Button
    void startButton_actionPerformed(ActionEvent e) {
        // Drops the previous result queue before a new run. setStopable enables Stop, but it is
        // disabled again right away and only re-enabled by run() once the agents are running.
        resultQueue=null;
        System.gc();
        
        setStopable();
        stopButton.setEnabled(false);
        SelectBaseDocumentsMenuItem.setEnabled(false);
        // run() is executed on a new thread, so document conversion and the search-engine query do
        // not block the event thread.
        Thread t=new Thread(this);
        t.start();
        
    }
    
    
    public void run() {
        try {
          
            
        ds=new DocumentSimilarity();
        // Reset so that both the progress bar and setActualURL count from 1 for this run.
        analysisNumber=1;
        boolean startRetriever=true;
        
        URL[] urlArray=null;
        // Clears the result tree from the previous run before any input is checked.
        ResultList.destruct();
        int depth=0;
        double cancel=0.0;
        
        String[] fileArray=null;
        //checking the input
        
        
        if(depthButton.isSelected()) {
            // In depth mode the threshold stays 0.0; in threshold mode the depth stays 0. A depth
            // of 0 or less is rejected with a dialog.
            depth = new Integer((String)depthBox.getSelectedItem());
            if(depth<=0) {
                startRetriever=false;
                JOptionPane.showMessageDialog(null, language.getString("error_false_depth_message"),language.getString("error_false_depth_title"), JOptionPane.ERROR_MESSAGE);
            }
        }
        
        else if(tresholdButton.isSelected()) {
            // The percentage is converted to a fraction, e.g. "10" becomes 0.10; negative values
            // are rejected. Text that is not a number throws and ends in the catch block.
            cancel = (new Double(tresholdField.getText())).doubleValue()/100;
            if(cancel<0) {
                startRetriever=false;
                JOptionPane.showMessageDialog(null, language.getString("error_false_treshold_message"),language.getString("error_false_treshold_title"), JOptionPane.ERROR_MESSAGE);
            }
        }
        
        
        String fileText=fileTextArea.getText();
        // Each line of the text area is treated as the path of one base document.
        ArrayList fileArrayList=VKCStringUtils.split(fileText,"\n");
        
        int arraySize=(fileArrayList).size();
        
        
        
        // The URL-source check is repeated for each listed document. Once startRetriever is false,
        // the && on the addBaseDocument call skips converting the remaining documents.
        if(arraySize>0) {
            fileArray=new String[arraySize];
            
            
            for(int i=0;i<arraySize;i++) {
                fileArray[i]=(String)fileArrayList.get(i);
                
                if(StartTabbedPane.getSelectedIndex()==TABBED_PANE_URL_LIST){
                    urlArray=urlPanel.getText();
                    if(urlArray==null || urlArray.length==0) {
                        startRetriever=false;
                        JOptionPane.showMessageDialog(this, language.getString("error_no_url_message"),language.getString("error_no_url_title"), JOptionPane.ERROR_MESSAGE);
                    }
                    
                }
                
                
                else {                
                    // Search mode only needs non-blank search terms here; the actual URLs are
                    // fetched later, once all checks have passed.
                    String urlStr=urlField.getText().trim();
                    if(urlStr==null || urlStr.equals("")) {
                        startRetriever=false;
                        JOptionPane.showMessageDialog(this, language.getString("error_no_terms_message"),language.getString("error_no_terms_title"), JOptionPane.ERROR_MESSAGE);
                    }
                    
                    
                    
                }
                
                
                
                // addBaseDocument returning false means the file could not be converted; this
                // stops the run with a conversion error.
                if(startRetriever && !ds.addBaseDocument(fileArray[i].toString())) {
                    startRetriever=false;
                    JOptionPane.showMessageDialog(this, language.getString("error_convert_document_message"),language.getString("error_convert_document_title"), JOptionPane.ERROR_MESSAGE);
                }
                
            }
            
        }
        else {
            // Runs when the split yields no entries, that is when no base document is listed.
            JOptionPane.showMessageDialog(this, language.getString("error_no_base_document_message"),language.getString("error_no_base_document_title"), JOptionPane.ERROR_MESSAGE);
            
            startRetriever=false;
        }
        
        
        
        if(startRetriever) {
            if(StartTabbedPane.getSelectedIndex()!=TABBED_PANE_URL_LIST) {
                // Search terms are the search-field text split on single spaces. For example, "web
                // crawler" gives two terms.
                ArrayList stringArrayList=VKCStringUtils.split(urlField.getText()," ");
                int termCount=stringArrayList.size();
                String[] searchStrings=new String[termCount];
                for(int i=0;i<termCount;i++) {
                    searchStrings[i]=(String)stringArrayList.get(i);
                }
                
                searchInterface.useSearchEngine((String)engineBox.getSelectedItem());
                // Clears the URL set left by any earlier query before the new search runs.
                searchInterface.delUrlSet();
                
                int results=new Integer((String)resultsBox.getSelectedItem()).intValue();
                
                searchInterface.searchFor(searchStrings,results);
                searchInterface.startSearch();
                // The query runs synchronously on this worker thread, and its URLs become the
                // start URLs. A null result stops the run with an error dialog.
                urlArray=searchInterface.getURL();
                
            }
            else {
                // The URL list is read again here, because the earlier read inside the document
                // loop was only a check.
                urlArray=urlPanel.getText();
            }
            
            if(urlArray==null) {
                startRetriever=false;
                JOptionPane.showMessageDialog(this, language.getString("error_no_urls_engine_message"),language.getString("error_no_urls_engine_title"), JOptionPane.ERROR_MESSAGE);
            }
            
        }
        
        if(startRetriever) {
            // The tree is re-initialised and linked back to this frame before the new queues are
            // created.
            ResultList.init();
            ResultList.setRetriever(this);
            ResultList.dellAllNodes();
            
            resultQueue = new VKCRetrievalResultQueue();
            resultQueue.remAll();
            urlQueue = new VKCRetrievalComparisonQueue();
            urlQueue.remAll();
            
            agentQueue = new VKCRetrievalAgentsQueue();
            
            int size = urlArray.length;
            
            for(int i = 0; i < size; i++) {
                // Each start URL is put into the fresh comparison queue, which the agents then
                // work through.
                urlQueue.enqAndSort(new VKCRetrievalComparisonResult(urlArray[i],2,0,""));
            }
            
            settings.clear();
            settings.readSettings();
            // The performance setting is clamped to 1..10, e.g. "15" becomes 10; a non-numeric
            // value throws and is handled by the catch block.
            String perVal=settings.getSetting("Retriever.performance");
            if(perVal!=null && perVal!="") {
                performanceVal=(new Integer(perVal)).intValue();
                
                if(performanceVal<1)performanceVal=1;
                if(performanceVal>10)performanceVal=10;
                
            }
            
            // Started agents = 4 + (int)(performanceVal/10*8)/2 using integer division. Level 8
            // gives 6/2 + 4 = 7, level 10 gives 8, and level 1 gives 4. The count therefore stays
            // between 4 and NUMBER_OF_AGENTS, so indexing agents[i] below it stays in range.
            agentAmount=4+((int)((double)performanceVal / 10.0 * (double)NUMBER_OF_AGENTS))/2;
            
            // The robots stores and the agents' shared state are initialised before any agent is
            // built for this run.
            RobotsSet.init();
            
            RobotsStorage.init();
            
            
            agents = new VKCRetrievalAgent[NUMBER_OF_AGENTS];
            
            VKCRetrievalAgent.initialize();
            
            
            boolean useRobotsTXT=true;
            boolean convertOffice=true;
            boolean convertPDF=true;
            int timeOut=TIMEOUT;
            
            // Per-agent performance value passed to every agent, e.g. level 8 gives (int)6.4 = 6.
            int perf=(int)(((double)performanceVal / 10.0 * (double)NUMBER_OF_AGENTS));
            
            
            // Only the exact value "false" turns an option off; any other value leaves it on.
            if(settings.getSetting("Retriever.useRobotsTXT").equals("false"))
                useRobotsTXT=false;
            
            
            if(settings.getSetting("Retriever.convertOffice").equals("false"))
                convertOffice=false;
            
            
            if(settings.getSetting("Retriever.convertPDF").equals("false"))
                convertPDF=false;
            
            
            
            
            // All NUMBER_OF_AGENTS agents are built, but only the first agentAmount are started.
            // updatePerformance can later start or kill the rest without building new ones.
            for(int i = 0; i < NUMBER_OF_AGENTS; i++) {
                agents[i] = new VKCRetrievalAgent(agentQueue, urlQueue, depth,i,useRobotsTXT,perf);
                agents[i].convertOffice(convertOffice);
                agents[i].convertPDF(convertPDF);
            }
            
            for(int i = 0; i < agentAmount; i++) {
                agents[i].start();
            }
            
            
            // The result distribution receives the similarity model, the stop depth and the cancel
            // fraction, and fills resultQueue. The timer thread watches the agents with the
            // TIMEOUT value and is told how many agents are active.
            resultDistribution = new VKCRetrievalResultDistribution(this,agentQueue, urlQueue, resultQueue, depth, ds,cancel);
            
            timerThread = new VKCRetrievalTimerThread(timeOut, agents, resultDistribution,this,agentQueue,urlQueue,depth);
            timerThread.setAgentAmount(agentAmount);
            
            // Only at this point can Stop tear the run down; isRunning also allows live
            // performance changes from the preferences.
            stopButton.setEnabled(true);
            isRunning=true;
            timer.start();
            
        }
        // Any failed check brings the controls back so the user can correct the input and start
        // again.
        if(!startRetriever) {
            setStartable();
            MenuBar.setEnabled(true);
            SelectBaseDocumentsMenuItem.setEnabled(true);
            
            
        }    
        }

        catch (Exception ex){
            // Catches parse errors from the depth, threshold, results count or performance
            // setting, as well as any other failure. It restores the startable state and reports
            // the message.
            VKCLogManager.errorLog(this,"",ex.getMessage(),ex);
            setStartable();
            MenuBar.setEnabled(true);
            SelectBaseDocumentsMenuItem.setEnabled(true);
            JOptionPane.showMessageDialog(this, String.valueOf(ex.getMessage()), getTitle(), JOptionPane.ERROR_MESSAGE);
        }

        
    }
    
    // Stop Button
    void stopButton_actionPerformed(ActionEvent e) {
        // setStartable() also calls destruct(), so Stop kills every worker and discards the queues
        // of the run.
        setStartable();
        SelectBaseDocumentsMenuItem.setEnabled(true);
    }
    
    /**
     * Stops the progress timer, resets the bar to 0, re-enables every input and then calls
     * destruct(). It is also called after a failed start, when no worker exists, and destruct()
     * handles that through its null checks.
     */
    public void setStartable() {
        timer.stop();
        ProgressBar.setMaximum(0);
        ProgressBar.setValue(0);
        ProgressBar.setString(language.getString("gui_remaining_links")+" (0)");
        ProgressBar.validate();
        
        
        isRunning=false;
        stopButton.setEnabled(false);
        startButton.setEnabled(true);
        
        StartTabbedPane.setEnabled(true);
        urlLabel.setEnabled(true);
        urlField.setEnabled(true);
        depthButton.setEnabled(true);
        KeywordsButton.setEnabled(true);
        tresholdButton.setEnabled(true);
        // Only the input that belongs to the selected mode is enabled again: the threshold field
        // or the depth box.
        if(tresholdButton.isSelected()) {
            tresholdField.setEnabled(true);
            depthBox.setEnabled(false);
        }
        else {
            tresholdField.setEnabled(false);
            depthBox.setEnabled(true);
        }
        
        engineLabel.setEnabled(true);
        engineBox.setEnabled(true);
        resultsLabel.setEnabled(true);
        resultsBox.setEnabled(true);
        fileButton.setEnabled(true);
        fileTextArea.setEnabled(true);
        
        urlPanel.setEnabled(true);
        
        destruct();
        
        
    }
    
    /**
     * Disables every input that could change a running search. Stop is enabled here, but
     * startButton_actionPerformed turns it off again until run() has started the agents.
     */
    public void setStopable() {
        
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
        
        StartTabbedPane.setEnabled(false);
        urlLabel.setEnabled(false);
        urlField.setEnabled(false);
        depthButton.setEnabled(false);
        KeywordsButton.setEnabled(false);
        depthBox.setEnabled(false);
        tresholdButton.setEnabled(false);
        tresholdField.setEnabled(false);
        
        engineLabel.setEnabled(false);
        engineBox.setEnabled(false);
        resultsLabel.setEnabled(false);
        resultsBox.setEnabled(false);
        
        fileButton.setEnabled(false);
        fileTextArea.setEnabled(false);
        
        urlPanel.setEnabled(false);
        
    }
    
    
    
    // Choice Depth
    void depthButton_actionPerformed(ActionEvent e) {
        // Switches to depth mode: the depth box becomes editable and the threshold field is
        // locked.
        tresholdButton.setSelected(false);
        
        
        tresholdField.setEnabled(false);
        
        depthBox.setEnabled(true);
    }
    
    // Choice Treshold
    void tresholdButton_actionPerformed(ActionEvent e) {
        // Switches to threshold mode: the threshold field becomes editable and the depth box is
        // locked.
        depthButton.setSelected(false);
        
        tresholdField.setEnabled(true);
        depthBox.setEnabled(false);
    }
    
    // Choice Document
    void fileButton_actionPerformed(ActionEvent e) {
        openFileDialog();
    }
    
    /**
     * Opens a multi-select file dialog in the stored "DocumentDir" folder and replaces the
     * base-document list with the chosen paths, one per line. For example, choosing a.pdf and
     * b.pdf in /docs gives "/docs/a.pdf\n/docs/b.pdf" (trim removes the leading newline), and
     * "/docs" is saved as the new DocumentDir. Errors are only logged.
     */
    private void openFileDialog() {
        try {
            settings.clear();
            settings.readSettings();
            String dir=null;
            
            if(settings.getSetting("DocumentDir") != "") {
                dir = settings.getSetting("DocumentDir");
            }
            
            
            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileDialog.setMultiSelectionEnabled(true);
            
            if(dir != null) {
                fileDialog.setCurrentDirectory(new File(dir));
            }
            int value = fileDialog.showOpenDialog(this);
            
            if(value == JFileChooser.APPROVE_OPTION) {
                
                File[] f = fileDialog.getSelectedFiles();
                
                if(f == null) {
                    return;
                }
                
                String filenames = "";
                for(int i = 0; i < f.length; i++){
                    filenames = filenames + "\n" + f[i].getAbsolutePath();
                }
                
                if(f.length > 0) {
                    String path = f[0].getParent();
                    
                    // The folder of the first selected file is saved only when it differs from the
                    // stored one, which avoids rewriting the settings on every selection.
                    if(dir == null || !path.equals(dir)) {
                        settings.setSetting("DocumentDir", "String", path);
                        settings.writeSettings();
                    }
                }
                
                fileTextArea.setText(filenames.trim());
            }
        } catch (Exception ex) {
            VKCLogManager.errorLog(this,"",ex.getMessage(),ex);
        }
    }
    
    // Menu File Select Base Documents
    void SelectBaseDocumentsMenuItem_actionPerformed(ActionEvent e) {
        openFileDialog();
    }
    
    // Window
    void this_windowClosing(WindowEvent e) {
        // Stops all workers and releases the results, then calls delTemp() before the JVM exits
        // with status 0.
        destruct();
        ResultList.destruct();
        resultQueue=null;
        System.gc();
        delTemp();
        System.exit(0);
    }
    
    // Quit program
    void ExitMenuItem_actionPerformed(ActionEvent e) {
        // Same shutdown sequence as closing the window, reached from the Exit menu entry.
        destruct();
        resultQueue=null;
        System.gc();
        ResultList.destruct();
        delTemp();
        System.exit(0);
        
    }
    
    void depthBox_actionPerformed(ActionEvent e) {
        
    }
    
    
    /**
     * The label shows the count held before this call; the new visited count is then stored for
     * the next label and for the progress timer.
     */
    public void setActualURL(String s,int visited) {
        progressLabel.setText(language.getString("gui_analyse")+" "+analysisNumber+": "+s);
        analysisNumber=visited;
    }
    
    /**
     * Synchronized so that several callers adding found URLs do not lose increments. The next
     * progress-timer tick still overwrites the total with the queue's insertedUrls().
     */
    public synchronized void increaseFoundUrls(int i) {
        foundUrls+=i;
    }
    
    /**
     * Enables or disables copying results to the clipboard; the copy handler needs resultQueue to
     * be set.
     */
    public void setCopyEnabled(boolean bool) {
        CopyResultsMenuItem.setEnabled(bool);
    }
    
    public boolean isCopyEnabled() {
        return CopyResultsMenuItem.isEnabled();
    }
    
    /**
     * Enables or disables saving results as HTML; like copying, this needs resultQueue to be set.
     */
    public void setHtmlEnabled(boolean bool) {
        SaveResultsMenuItem.setEnabled(bool);
    }
    
    public boolean isHtmlEnabled() {
        return SaveResultsMenuItem.isEnabled();
    }
    
    /**
     * Gives other classes the result tree of this frame.
     */
    public RetrievalTree getHtmlList() {
        return ResultList;
    }
    
    
    /**
     * The dialog re-reads the stored settings each time it opens, so it always shows the current
     * values.
     */
    void PreferencesMenuItem_actionPerformed(ActionEvent e) {
        
        preferencesDialog.setRetriever(this);
        preferencesDialog.readSettings();
        preferencesDialog.setVisible(true);
        
    }
   
    /**
     * Kills the result distribution and every agent that is still running. It does this only when
     * a distribution exists, because run() creates the distribution and the agents array together.
     * It then stops the timer thread, empties the comparison queue and sets all per-run references
     * to null, so the next Start rebuilds everything.
     */
    private void destruct() {
        if(resultDistribution!=null) {
            
            if(resultDistribution.isRunning()) resultDistribution.kill();
            
            for(int i=0;i<agents.length;i++) {
                if(agents[i].isRunning()) agents[i].kill();
            }
        }
        
        if(timerThread!=null && timerThread.isRunning()) {
            timerThread.kill();
        }
        if(urlQueue!=null && urlQueue.size()>0) {
            
            urlQueue.remAll();
        }
        
        
        
        urlQueue=null;
        agentQueue=null;
        resultDistribution=null;
        agents=null;
        timerThread=null;
        System.gc();
    }
	
    /**
     * Replaces &, <, >, double quote and single quote with HTML entities, e.g. "a&b" becomes
     * "a&amp;b"; all other characters are copied unchanged.
     */
    private static String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for(int i=0;i<s.length();i++) {
            char c = s.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Creates a temporary file named with the "testfile" prefix and deletes it again; any error is
     * only logged, so shutdown continues.
     */
    private void delTemp() {
        try {
            File testFile=File.createTempFile("testfile",null);
            
            testFile.delete();
        }
        
        catch(Exception e) {
            VKCLogManager.errorLog(this,"",e.getMessage(),e);
            
        }
        
    }
    
    void AboutMenuItem_actionPerformed(ActionEvent e) {
        
        // The dialog is disposed once setVisible returns, so a new one is built on each menu use.
        AboutDialog aboutDialog = new AboutDialog(this, "Acme Retriever", "Acme Retriever, V 1.0");
        aboutDialog.setVisible(true);
        aboutDialog.dispose();
    }
    
    /**
     * Disables the keywords button and shows the wait cursor, then starts a KeywordThread that
     * holds this frame. Both stay changed until setKeywordsButton(true) and setHourglass(false)
     * are called.
     */
    void KeywordsButton_actionPerformed(ActionEvent e) {
        setKeywordsButton(false);
        setHourglass(true);
        kt=new KeywordThread(this);
        kt.start();
    }
    
    
    
    
    /**
     * Gives other classes the text area that holds the base-document paths, one per line.
     */
    public JTextArea getFileTextArea() {
        return fileTextArea;
    }
    
    
    public void setKeywordsButton(boolean bool) {
        KeywordsButton.setEnabled(bool);
    }
    
    /**
     * Switches the frame cursor between the wait cursor and the default cursor.
     */
    public void setHourglass(boolean bool) {
        if(bool) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            
        }
        
    }
    /**
     * Returns the field holding the search terms.
     */
   public JTextField getUrlField() {
       // Gives other classes the search-terms field.
       return urlField;
   } 
   
   /**
    * Forwards a visited URL to the current result distribution. It may only be called while a run
    * is active, since resultDistribution is null at any other time.
    */
   public synchronized void setURLVisited(URL url) {
       resultDistribution.setURLVisited(url);
   }
   
   /**
    * Applies a new performance level to a running search using the same formula as run(). For
    * example, level 2 gives (int)1.6/2 + 4 = 4 agents, so agents 0-3 get the new value and are
    * started if idle, and agents 4-7 are killed. The local agentAmount shadows the field, which
    * keeps the count from the start of the run.
    */
   public void updatePerformance(int value) {
       if(isRunning) {
           int size = agents.length;
           int agentAmount = 4+((int) ((double) value / 10.0 * (double) NUMBER_OF_AGENTS))/2;
           
           for(int i = 0; i < agentAmount; i++) {
               agents[i].updatePerformance(value);
               if(!agents[i].isRunning() || !agents[i].isWorking()) {
                   agents[i].start();
               }
           }
           
           for(int i = agentAmount; i < size; i++) {
               if(agents[i].isRunning() || agents[i].isWorking()) {
                   agents[i].kill();
               }
           }
           
           
            // The timer thread is told the new number of active agents.
            timerThread.setAgentAmount(agentAmount);
        }
   }
   
    /**
     * Opens the German documentation page when the default locale is German or Germany, and the
     * English page otherwise. The page path is relative to the working directory, and every error,
     * including a missing file, is swallowed.
     */
    void DocumentationMenuItem_actionPerformed(ActionEvent e) {
        
        try
        {
            
            helpFrame = new HelpFrame(Locale.getDefault());
            helpFrame.setIconImage(appIcon.getImage());
            if(Locale.getDefault().equals(Locale.GERMAN) ||
            Locale.getDefault().equals(Locale.GERMANY))
                helpFrame.displayHelp(new File("docs/RetrievalDoku_ger.htm").toURL());
            else
                helpFrame.displayHelp(new File("docs/RetrievalDoku_eng.htm").toURL());
        }
        catch(Throwable ioe)
        {
            if(debug)ioe.printStackTrace();
        }
    }
    /**
     * Reloads the localized strings of all components.
     */
    public void reloadStrings() {
        
     try {
         language = ResourceBundle.getBundle("vkc.retriever.retriever");

         urlPanel.reloadStrings();
         
         if(FileMenu != null) {
             FileMenu.setText(language.getString("menu_file"));
         }
         
         if(EditMenu != null) {
             EditMenu.setText(language.getString("menu_edit"));
         }
         
         if(HelpMenu != null) {
             HelpMenu.setText(language.getString("menu_help"));
         }
         
         if(SelectBaseDocumentsMenuItem != null) {
             SelectBaseDocumentsMenuItem.setText(language.getString("menu_select_base"));
         }
         
         if(CopyResultsMenuItem != null) {
             CopyResultsMenuItem.setText(language.getString("menu_copy_clipboard"));
         }
         
         if(SaveResultsMenuItem != null) {
             SaveResultsMenuItem.setText(language.getString("menu_save_html"));
         }
         
         if(DocumentationMenuItem != null) {
             DocumentationMenuItem.setText(language.getString("menu_documentation"));
         }
         
         if(AboutMenuItem != null) {
             AboutMenuItem.setText(language.getString("menu_about"));
         }
         
         
         if(ExitMenuItem != null) {
             ExitMenuItem.setText(language.getString("menu_exit"));
         }
         
         if(PreferencesMenuItem != null) {
             PreferencesMenuItem.setText(language.getString("menu_prefs"));
         }
         
         if(preferencesDialog != null) {
             preferencesDialog.setTitle(language.getString("prefs_prefs"));
         }
         
         
         filePanel.setBorder( new TitledBorder(BorderFactory.createEtchedBorder(Color.white,Color.gray),language.getString("gui_base_documents")));
         
         ResultList.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,Color.gray),language.getString("gui_retrieval_results")));
         
         
         
         if(depthButton != null) {
             depthButton.setText(language.getString("gui_search_depth"));
         }
         
         if(tresholdButton != null) {
             tresholdButton.setText(language.getString("gui_search_treshold"));
         }
         
         if(startButton != null) {
             startButton.setText(language.getString("gui_start"));
         }
         
         if(stopButton != null) {
             stopButton.setText(language.getString("gui_stop"));
         }
         
         if(progressLabel != null) {
             progressLabel.setText(language.getString("gui_analyse"));
         }
         
         if(resultsLabel != null) {
             resultsLabel.setText(language.getString("gui_number_results"));
         }
         
         if(urlLabel != null) {
             urlLabel.setText(language.getString("gui_search_string"));
         }
         
         if(engineLabel != null) {
             engineLabel.setText(language.getString("gui_search_engine"));
         }
         
         
         if(KeywordsButton != null) {
             KeywordsButton.setText(language.getString("gui_keywords"));
         }
         
        if(StartTabbedPane != null) {
            StartTabbedPane.setTitleAt(0, language.getString("gui_retrieval_list"));
            StartTabbedPane.setTitleAt(1,language.getString("gui_search_panel"));
        }
        
        if(ProgressBar != null) {
            String val;
            // urlQueue is read only when the bar maximum is positive. The maximum becomes positive
            // only from timer ticks that found urlQueue set, and setStartable() resets it to 0
            // before destruct() clears the queue.
            if(ProgressBar.getMaximum() > 0 && urlQueue.size() > 0) {
                val = new Integer(urlQueue.size()).toString();
            }
            
            else {
                val = "0";
            }
            
            ProgressBar.setString(language.getString("gui_remaining_links")+
            " ("+val+")");
        }
        
        if(helpFrame != null) {
            helpFrame.updateLocalizedStrings(Locale.getDefault());
        }
        
        
        
     }
     catch(Exception exc) {
         VKCLogManager.errorLog(this,"",exc.getMessage(),exc);
     }
    }
    
   }
