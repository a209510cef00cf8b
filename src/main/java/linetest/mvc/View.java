/*
 * A Swing frame that walks the user through a fixed sequence of numbered wizard pages: entering
 * details, choosing extra options, optional computer details, a connection check, an application
 * check, a ready screen, a running test, sending results and a finish screen. It also has status
 * and error pages outside that sequence. Every component is created once in the constructor and
 * stored in a final field. Each page method clears the central panel and re-adds those same
 * components with new text and icons. The page counter is moved by setUpNextPage,
 * setUpPreviousPage and reloadPage. Callers attach behaviour through the add…Listener methods,
 * read the user's entries through the getters, and report progress through the header text and
 * progress bar methods.
 */
package linetest.mvc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import linetest.os.OS;
import linetest.swing.SpringUtilities;
import linetest.system.SystemInfo;

public class View extends JFrame {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Screen size is read once, when the class loads. These two fields must stay declared above
	 * WINDOW_SIZE and TEXT_WIDTH, because static fields initialise in text order; if they came
	 * later, scaleDimension would multiply by 0.0 and produce zero sizes.
	 */
	private static final double SCREEN_WIDTH = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	private static final double SCREEN_HEIGHT = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
	/**
	 * scaleDimension changes the Dimension it is given in place, so once WINDOW_SIZE is built this
	 * object holds the scaled size, and both constants refer to the same Dimension.
	 */
	private static final Dimension UNSCALED_WINDOW_SIZE = new Dimension(400, 450);
	// sizes are scaled relative to this resolution
	private static final Dimension BASE_RESOLUTION = new Dimension(1366, 768);
	
	/**
	 * Read once and used only by setUpPreviousPage, to decide from which page going back restarts
	 * the sequence.
	 */
	private static final OS os = SystemInfo.getOS();
	
	/**
	 * Example on a 1920x1080 screen: width 400 * 1920/1366 = 562.2, truncated to 562; height 450 *
	 * 1080/768 = 632.8, truncated to 632. On a 1366x768 screen the size stays 400x450.
	 */
	private static final Dimension WINDOW_SIZE = scaleDimension(UNSCALED_WINDOW_SIZE, BASE_RESOLUTION);
	/**
	 * Only the scaled width of a throwaway 280x430 Dimension is kept. It becomes the CSS pixel
	 * width of the HTML div in most wrapped labels, so text wraps in proportion to the window; on
	 * 1920x1080 it is 280 * 1920/1366 = 393.
	 */
	private static final int TEXT_WIDTH = (int) scaleDimension(new Dimension(280, 430), BASE_RESOLUTION).getWidth();
	
	//@formatter:off
	// All reference of the components in the UI should be final to make
	// sure they do not get re-assigned. They will always be the same.
	// Instead adjust their visibility and text based on what needs to be shown 
	private final JPanel buttonBar, mainPanel;
	/**
	 * The header label shared by every page; its text may carry the {{ellipsis}} placeholder,
	 * which is animated while loading is on.
	 */
	private final JLoadingLabel topText;
	private final JLabel bottomText, imageLabel;
	private final JButton nextButton, prevButton, retryButton, finishButton;
	private final JTextField ticketNumberTextField, contactEmailTextField, pcModelTextField;
	private final JCheckBox includeCustomServersCheckBox, includePathPingCheckBox, saveResults;
	private final JTextArea customServersTextArea;
	private final JLabel whyInfoLabel;
	private final JMenuItem closeMenuItem, helpMenuItem, aboutMenuItem;
	/**
	 * The first item of yourPlanComboBox is blank and means no plan chosen; pcMakeComboBox is
	 * editable, so its value may be typed text rather than a listed make.
	 */
	private final JComboBox<String> testingServerComboBox, yourPlanComboBox, pcMakeComboBox;
	private final JProgressBar progressBar;
	
	/**
	 * page is the index of the numbered page on screen. It starts at -1 so the constructor's first
	 * setUpNextPage lands on 0. progress mirrors the progress bar value and is changed only by
	 * stepProgressBar and resetProgressBar.
	 */
	private int page = -1, progress = 0;
	/**
	 * Taken from the ticket field after the look and feel is installed, and used to restore both
	 * the ticket and email fields after error styling.
	 */
	private final Border defaultTextFieldBorder;
	private final Color  defaultTextFieldBackground;
	//@formatter:on
	
	public View() {
		super("Linetest Speed Diagnostics");
		
		// Set the UI to look native to the OS
		try {
			// This runs before any component is created, because Swing components take their look
			// from the look and feel active when they are constructed.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// UI will just look slightly out of place, but still works
			e.printStackTrace();
		}
		
		// Set view properties
		setResizable(false);
		setIconImage(new ImageIcon(getClass().getResource("/icon.png")).getImage());
		// The window's own close control neither hides nor disposes the frame; closing is left to
		// whatever listener is attached.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// Move window to the centre of the screen
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the scaled window. The int cast happens before the halving. On 1920x1080 with a
		// 562x632 window: x = 960 - 281 = 679, y = 540 - 316 = 224.
		setLocation(dim.width / 2 - (int) WINDOW_SIZE.getWidth() / 2, dim.height / 2 - (int) WINDOW_SIZE.getHeight() / 2);
		
		// Creating the MenuBar and adding components
		JMenuBar menubar = new JMenuBar();
		menubar.setBorder(null);
		
		JMenu fileMenu = new JMenu(" File ");
		closeMenuItem = new JMenuItem("Close   ", new ImageIcon(getClass().getResource("/close.png")));
		// Alt+F4 triggers the Close item, which only does what its registered ActionListener does.
		closeMenuItem.setAccelerator((KeyStroke) KeyStroke.getAWTKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
		
		JMenu helpMenu = new JMenu(" Help ");
		helpMenuItem = new JMenuItem("Help   ", new ImageIcon(getClass().getResource("/help.png")));
		helpMenuItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		aboutMenuItem = new JMenuItem("About");
		
		fileMenu.add(closeMenuItem);
		helpMenu.add(helpMenuItem);
		helpMenu.add(aboutMenuItem);
		
		menubar.add(fileMenu);
		menubar.add(helpMenu);
		
		setJMenuBar(menubar);
		
		// Create the banner
		ImageIcon logo = new ImageIcon(getClass().getResource("/banner.png"));
		ImageIcon hTile = new ImageIcon(getClass().getResource("/background.png"));
		JLabel bannerLabel = new BannerLabel(logo, hTile);
		getContentPane().add(bannerLabel, BorderLayout.NORTH);
		
		// Create the button bar
		buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// With right-to-left orientation the FlowLayout puts the first added component at the
		// right edge. The adds below therefore read, from right to left: Finish, Next, Retry,
		// Prev, Save results.
		buttonBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		buttonBar.setBorder(new EmptyBorder(0, 5, 5, 5));
		
		finishButton = new JButton("Finish");
		nextButton = new JButton("Next >");
		prevButton = new JButton("< Prev");
		retryButton = new JButton("Retry");
		
		buttonBar.add(finishButton);
		buttonBar.add(nextButton);
		buttonBar.add(retryButton);
		buttonBar.add(prevButton);
		
		saveResults = new JCheckBox("Save results");
		saveResults.setVisible(false);
		buttonBar.add(saveResults);
		
		// Next stays disabled until the plan combo box listener sees a non-blank plan; canProgress
		// reports this same enabled state.
		nextButton.setEnabled(false);
		
		finishButton.setVisible(false);
		prevButton.setVisible(false);
		retryButton.setVisible(false);
		
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		
		// Create the main panel
		mainPanel = new JPanel();
		// PAGE_AXIS stacks each page's sections from top to bottom in the order they are added.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		getContentPane().add(mainPanel);
		
		// Initialise graphical components
		topText = new JLoadingLabel();
		bottomText = new JLabel();
		imageLabel = new JLabel();
		ticketNumberTextField = new JTextField(15);
		// Any typed character clears the error border, background and tooltip from this field, so
		// an error set by setError lasts only until the user edits the field.
		ticketNumberTextField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				removeError(ticketNumberTextField);
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {}
		});
		
		contactEmailTextField = new JTextField(15);
		// Same clearing behaviour as the ticket field, applied to the email field.
		contactEmailTextField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				removeError(contactEmailTextField);
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
			
			@Override
			public void keyReleased(KeyEvent e) {}
		});
		
		// These strings are returned unchanged by getSelectedTestingServer.
		testingServerComboBox = new JComboBox<String>(new String[] { "Auto select", "Auckland", "Christchurch" });
		
		yourPlanComboBox = new JComboBox<String>(new String[] { "","ADSL/VDSL", "Fibre 30/10", "Fibre 50/10", "Fibre 100/20", "Fibre 200/20", "Fibre 200/200", "Gigantic Fibre" });
		yourPlanComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Index 0 is the blank entry, so Next is enabled exactly while a real plan is
				// selected; going back to the blank disables it again.
				nextButton.setEnabled(yourPlanComboBox.getSelectedIndex() != 0);
			}
		});
		
		defaultTextFieldBorder = ticketNumberTextField.getBorder();
		defaultTextFieldBackground = ticketNumberTextField.getBackground();
		
		includePathPingCheckBox = new JCheckBox();
		includePathPingCheckBox.setText("Include a pathping test");
		
		includeCustomServersCheckBox = new JCheckBox();
		includeCustomServersCheckBox.setText("Include other sites in the test");
		
		customServersTextArea = new JTextArea(3, 10);
		customServersTextArea.setLineWrap(true);
		customServersTextArea.setWrapStyleWord(true);
		// Stays disabled until the custom servers check box is ticked (see the change listener
		// below).
		customServersTextArea.setEnabled(false);
		customServersTextArea.setFont(ticketNumberTextField.getFont());
		
		// This sample text acts as a placeholder. getCustomServers returns it word for word if the
		// user never replaces it.
		customServersTextArea.setText("www.example.com\n1.1.1.1");
		customServersTextArea.addFocusListener(new FocusListener() {
			
			@Override
			public void focusGained(FocusEvent event) {
				// Only the exact placeholder is cleared on focus, so anything the user typed is
				// kept.
				if (customServersTextArea.getText().equals("www.example.com\n1.1.1.1")) {
					customServersTextArea.setText("");
				}
			}
			
			@Override
			public void focusLost(FocusEvent event) {
				// An area left empty when focus leaves gets the placeholder back, so it is never
				// blank after losing focus.
				if (customServersTextArea.getText().equals("")) {
					customServersTextArea.setText("www.example.com\n1.1.1.1");
				}
			}
		});
		
		String[] makes = new String[] { "Custom build", "Acer", "Asus", "AXIOO", "Cherry", "Clevo", "Compaq", "Dell", "Digital Storm", "Doel", "Elitegroup Computer Systems", "Eurocom", "Everex", "EVGA", "Falcon Northwest", "Google", "Founder", "Gigabyte", "Gradiente", "Grundig", "Hasee", "HP", "Huawei", "iball", "Intel", "Koncar", "Lanix", "Lemote", "Lenovo", "LG", "Maingear", "Medion", "Meebox", "MSI", "Micromax", "Microsoft", "NEC", "Olivetti", "Onkyo", "Origin PC", "Panasonic", "Positivo Informatica", "Pravetz", "Razer", "Samsung", "Sharp", "Siragon", "Sony", "Starmobile", "System76", "Tongfang", "Toshiba", "TriGem", "VAIO", "Vestel", "VIA", "Vizio", "Walton", "Wortmann", "Xiaomi" };
		pcMakeComboBox = new JComboBox<String>(makes);
		
		pcMakeComboBox.setEditable(true);
		// Index -1 leaves the editable box with no selection; getSelectedItem is then null and
		// getPcMake returns an empty string until a make is picked or typed. The editor's document
		// is then replaced by an AutoCompletion built on this combo box.
		pcMakeComboBox.setSelectedIndex(-1);
		((JTextComponent) pcMakeComboBox.getEditor().getEditorComponent()).setDocument(new AutoCompletion(pcMakeComboBox));
		
		pcModelTextField = new JTextField();
		
		progressBar = new JProgressBar();
		// This starting maximum comes from Model; resetProgressBar replaces it with whatever
		// maximum the caller passes.
		progressBar.setMaximum(Model.PROGRESSBAR_MAXIMUM);
		
		// Styled as an underlined link with a hand cursor. Clicking it does only what a listener
		// added through addWhyInfoLabelMouseListener does.
		whyInfoLabel = new JLabel("<html><p style=\"color:#2010A6;text-decoration:underline;\">Why do we need this information?</p></html>");
		whyInfoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// Add event listeners
		includeCustomServersCheckBox.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The enabled state follows the check box on every change. The text is kept while
				// disabled, so getCustomServers still returns it; includeCustomServers reports the
				// box separately.
				customServersTextArea.setEnabled(includeCustomServersCheckBox.isSelected());
			}
		});
		
		setSize(WINDOW_SIZE);
		// Moves page from -1 to 0 and builds the welcome page.
		setUpNextPage(); // Set up first page
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Functions for displaying pages
	
	/**
	 * Sets up the components to display the next page. They are called in the
	 * order that they should be displayed so that they appear in the correct
	 * order when the GUI is updated.
	 */
	public void setUpNextPage() {
		// page is advanced before the switch, so each call moves one page forward. A value past 8
		// matches no case, so the panel is left as it is while the counter still grows.
		switch (++page) {
			case 0: { // Welcome page
				/////////////
				mainPanel.removeAll();
				// removeAll by itself does not lay out or repaint the panel. Revalidating and
				// repainting make the old page disappear before the new sections are added; every
				// page method starts with this block.
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				prevButton.setVisible(false);
				
				// Top section
				JPanel titlePanel = new JPanel();
				// The div width of TEXT_WIDTH pixels makes the welcome text wrap inside the window
				// instead of widening the label.
				topText.setText(new StringBuilder("<html><br /><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;\"><p><b>Thank you for using the Linetest speed diagnostics tool!</b></p><br /><p>To begin, please enter your details and the ticket number you were given by your service provider below.</p></div></html>").toString());
				topText.setIsLoading(false);
				// The same topText object is added to a fresh panel on each page. A Swing
				// component has only one parent, so adding it moves it out of the previous page's
				// panel. This is why the component fields can stay final and keep their contents
				// across pages.
				titlePanel.add(topText);
				
				mainPanel.add(titlePanel);
			
				// Middle section
				JPanel outerPanel = new JPanel();
				
				JPanel customerInfoPanel = new JPanel(new SpringLayout());
				
				customerInfoPanel.add(new JLabel("Ticket number"));
				// Because the same field objects are reused, text typed here is still present
				// after moving forward and coming back.
				customerInfoPanel.add(ticketNumberTextField);
				
				customerInfoPanel.add(new JLabel("Contact email"));
				customerInfoPanel.add(contactEmailTextField);
				
				customerInfoPanel.add(new JLabel("Testing server    "));
				customerInfoPanel.add(testingServerComboBox);
				
				customerInfoPanel.add(new JLabel("Your plan"));
				customerInfoPanel.add(yourPlanComboBox);
				
				// The outer panel's default FlowLayout keeps the grid at its preferred size
				// instead of letting the BoxLayout stretch it across the window.
				outerPanel.add(customerInfoPanel);
				// The 4 rows by 2 columns must match the eight label and field components added
				// above, in row order; adding another pair means raising the row count.
				SpringUtilities.makeCompactGrid(customerInfoPanel, 4, 2, 1, 1, 1, 1);
				
				mainPanel.add(outerPanel);
				
				// Additional info section
				JPanel infoPanel = new JPanel();
				infoPanel.add(whyInfoLabel);
				
				mainPanel.add(infoPanel);
			
				// Set focus to next button, so it is easy to move to the next page
				nextButton.requestFocus();
				
				break;
			}
			case 1: { // Additional options page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(true);
				prevButton.setVisible(true);
				// Retry is hidden here in case an error page left it showing.
				retryButton.setVisible(false);
				
				// Top section
				JPanel topPanel = new JPanel();
				topText.setText("<html><h3>Additional options</h3></html>");
				topText.setIsLoading(false);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middle = new JPanel();
				JPanel middlePanel = new JPanel(new SpringLayout());
				middlePanel.setBorder(new EmptyBorder(0, 10, 0, 10));
				
				middlePanel.add(includeCustomServersCheckBox);
				middlePanel.add(new JLabel(new StringBuilder("<html><div style=\"width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>If you are experiencing speed or browsing issues to any particular website, you can include it in the test below.</p></div></html>").toString()));
				
				JPanel textAreaPanel = new JPanel(new BorderLayout());
				textAreaPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				
				// The vertical scrollbar always shows; the horizontal one never does, since the
				// area wraps lines at word boundaries.
				JScrollPane scroll = new JScrollPane(customServersTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				textAreaPanel.add(scroll, BorderLayout.CENTER);
				
				middlePanel.add(textAreaPanel);
				
				middlePanel.add(includePathPingCheckBox);
				middlePanel.add(new JLabel(new StringBuilder("<html><div style=\"width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>Including a pathping will give us more detailed information, however it will make the test run several minutes longer.</p></div></html>").toString()));
				
				// Five rows in one column, for the check box, its label, the text area panel, the
				// pathping check box and its label, in that order.
				SpringUtilities.makeCompactGrid(middlePanel, 5, 1, 1, 1, 3, 3);
				
				middle.add(middlePanel);
				mainPanel.add(middle);
			
				// Set focus to next button, so it is easy to move to the next page
				nextButton.requestFocus();
				
				break;
			}
			case 2: { // Pc info page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(true);
				prevButton.setVisible(true);
				retryButton.setVisible(false);
				
				// Top section
				JPanel topPanel = new JPanel();
				topText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;\"><h3>Computer information (optional)</h3><p>These fields are completely optional.<br />Click Next if you do not know your computer's make and model.</p></div></html>").toString());
				topText.setIsLoading(false);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middle = new JPanel();
				JPanel middlePanel = new JPanel(new SpringLayout());
				middlePanel.setBorder(new EmptyBorder(0, 10, 0, 10));
				
				middlePanel.add(new JLabel("Computer make "));
				middlePanel.add(pcMakeComboBox);
				
				middlePanel.add(new JLabel("Computer model "));
				middlePanel.add(pcModelTextField);
				
				// Two rows by two columns, for the make and model labels and their inputs.
				SpringUtilities.makeCompactGrid(middlePanel, 2, 2, 1, 1, 3, 3);
			
				middle.add(middlePanel);
				mainPanel.add(middle);
			
				// Set focus to next button, so it is easy to move to the next page
				nextButton.requestFocus();
				
				break;
			}
			case 3: { // Connecting page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(false);
				retryButton.setVisible(false);
				prevButton.setVisible(false);
				
				// Top section
				JPanel topPanel = new JPanel();
				// While loading is on, the placeholder is replaced every 750 ms by zero to three
				// dots.
				topText.setText("<html><h3>Checking your Internet connection{{ellipsis}}</h3></html>");
				topText.setIsLoading(true);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middlePanel = new JPanel();
				// The single shared imageLabel gets a new icon on each page and is moved into this
				// page's middle panel.
				imageLabel.setIcon(new ImageIcon(getClass().getResource("/network.png")));
				middlePanel.add(imageLabel);
				
				mainPanel.add(middlePanel);
			
				// Bottom section
				JPanel bottomPanel = new JPanel();
				bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>Please make sure that you are connected via an Ethernet cable and that you are currently online.</p></div></html>").toString());
				
				bottomPanel.add(bottomText);
				mainPanel.add(bottomPanel);
				
				break;
			}
			case 4: { // Processing page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(false);
				retryButton.setVisible(false);
				prevButton.setVisible(false);
				
				// Top section
				JPanel topPanel = new JPanel();
				topText.setText("<html><h3>Finding applications{{ellipsis}}</h3></html>");
				topText.setIsLoading(true);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middlePanel = new JPanel();
				imageLabel.setIcon(new ImageIcon(getClass().getResource("/process.png")));
				middlePanel.add(imageLabel);
				
				mainPanel.add(middlePanel);
			
				// Bottom section
				JPanel bottomPanel = new JPanel();
				// Unlike most pages, this one does not move focus to Next, because Next is hidden.
				bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>Please wait...</p></div></html>").toString());
				
				bottomPanel.add(bottomText);
				mainPanel.add(bottomPanel);
				
				break;
			}
			case 5: { // Ready page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(true);
				retryButton.setVisible(false);
				// Prev is shown here; from this page, setUpPreviousPage restarts at the options
				// page (see the trace there).
				prevButton.setVisible(true);
				
				// Top section
				JPanel topPanel = new JPanel();
				topText.setText("<html><h3>Your computer is ready for the test!</h3></html>");
				topText.setIsLoading(false);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middlePanel = new JPanel();
				imageLabel.setIcon(new ImageIcon(getClass().getResource("/success.png")));
				middlePanel.add(imageLabel);
				
				mainPanel.add(middlePanel);
			
				// Bottom section
				JPanel bottomPanel = new JPanel();
				bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p><b>Click next to begin the test.</b></p><br /><p>This process will take several minutes to complete.</p><p>Please do not make changes to your computer or use the Internet until the test has completed.</p></div></html>").toString());
				
				bottomPanel.add(bottomText);
				mainPanel.add(bottomPanel);
				
				// Set focus to next button, so it is easy to move to the next page
				nextButton.requestFocus();
				
				break;
			}
			case 6: { // Running page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(false);
				retryButton.setVisible(false);
				prevButton.setVisible(false);
				
				// Top section
				JPanel topPanel = new JPanel();
				topText.setText("<html><h3>Starting the test{{ellipsis}}</h3></html>");
				topText.setIsLoading(true);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middlePanel = new JPanel();
				imageLabel.setIcon(new ImageIcon(getClass().getResource("/running.png")));
				middlePanel.add(imageLabel);
				
				mainPanel.add(middlePanel);
				
				// Progress bar section
				JPanel progressPanel = new JPanel();
				// The bar starts indeterminate; it shows values only after a caller calls
				// resetProgressBar.
				progressBar.setIndeterminate(true);
				progressPanel.add(progressBar);
				
				mainPanel.add(progressPanel);
				
				// Bottom section
				JPanel bottomPanel = new JPanel();
				bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>Please do not make changes to your computer or use the Internet until the test has completed.</p></div></html>").toString());
				
				bottomPanel.add(bottomText);
				mainPanel.add(bottomPanel);
				
				break;
			}
			case 7: { // Send page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(false);
				retryButton.setVisible(false);
				prevButton.setVisible(false);
				
				// Top section
				JPanel topPanel = new JPanel();
				topText.setText("<html><h3>Sending the results to Linetest{{ellipsis}}</h3></html>");
				topText.setIsLoading(true);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middlePanel = new JPanel();
				imageLabel.setIcon(new ImageIcon(getClass().getResource("/send.png")));
				middlePanel.add(imageLabel);
				
				mainPanel.add(middlePanel);
			
				// Bottom section
				JPanel bottomPanel = new JPanel();
				// A plain string rather than HTML, so no TEXT_WIDTH wrapping applies to this
				// message.
				bottomText.setText("Please wait...");
				
				bottomPanel.add(bottomText);
				mainPanel.add(bottomPanel);
				
				break;
			}
			case 8: { // Finish page
				/////////////
				mainPanel.removeAll();
				mainPanel.revalidate();
				mainPanel.repaint();
				/////////////
				
				nextButton.setVisible(false);
				retryButton.setVisible(false);
				prevButton.setVisible(false);
				// Finish and Save results become visible only on this page (Finish also on the
				// fatal error page), and nothing here hides them again.
				finishButton.setVisible(true);
				saveResults.setVisible(true);
				
				// Set focus to finish button, so it is easy to close the test
				finishButton.requestFocus();
				
				// Top section
				JPanel topPanel = new JPanel();
				topText.setText("<html><h3>Test complete</h3></html>");
				topText.setIsLoading(false);
				topPanel.add(topText);
				
				mainPanel.add(topPanel);
			
				// Middle section
				JPanel middlePanel = new JPanel();
				imageLabel.setIcon(new ImageIcon(getClass().getResource("/success.png")));
				middlePanel.add(imageLabel);
				
				mainPanel.add(middlePanel);
			
				// Bottom section
				JPanel bottomPanel = new JPanel();
				bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p><strong>Click Finish to close the test.</strong></p><br /><p>Tick the <em>Save results</em> check box if you wish to save a copy of the results to your computer.</p></div></html>").toString());
				
				bottomPanel.add(bottomText);
				mainPanel.add(bottomPanel);
				
				break;
			}
		}
	}
	
	/**
	 * Sets up the previous page. They will call the <b>setUpNextPage()</b>
	 * method so will be called in the order that they should be displayed. The
	 * previous page is accessed by changing the page field back two positions
	 * and calling <b>setUpNextPage</b>.
	 * <p>
	 * To find which case corresponds to which page, please view the
	 * <b>setUpNextPage()</b> method.
	 */
	public void setUpPreviousPage() {
		// On macOS, going back from page 3 or later sets page to 0, and setUpNextPage then shows
		// page 1, the options page. On other systems this happens only from page 4 or later.
		// Otherwise page minus 2 plus the increment gives the previous page: from 2 it shows 1;
		// from 1 it shows 0; on non-macOS from 3 it shows 2.
		if (os == OS.MAC_OS && page > 2) {
			page = 0;
		} else if (os != OS.MAC_OS && page > 3) {
			page = 0;
		} else {
			page -= 2;
		}
		
		setUpNextPage();
	}
	
	/**
	 * Reloads the current page by setting the current page back one and calling
	 * {@linkplain View#setUpNextPage() setUpNextPage()}.
	 */
	public void reloadPage() {
		// Decrementing and then advancing leaves page unchanged and rebuilds the current numbered
		// page. The status and error pages below never change page, so after one of them this
		// rebuilds the numbered page that was showing before it.
		page--;
		setUpNextPage();
	}
	
	/**
	 * Sets up the offline page.
	 */
	public void setUpOfflinePage() {
		/////////////
		mainPanel.removeAll();
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
		
		nextButton.setVisible(false);
		// page is left untouched, so reloadPage or setUpPreviousPage afterwards act relative to
		// the last numbered page.
		retryButton.setVisible(true);
		prevButton.setVisible(true);
		
		// Top section
		JPanel topPanel = new JPanel();
		topText.setText("<html><h3>You appear to be offline</h3></html>");
		topText.setIsLoading(false);
		topPanel.add(topText);
		
		mainPanel.add(topPanel);
	
		// Middle section
		JPanel middlePanel = new JPanel();
		imageLabel.setIcon(new ImageIcon(getClass().getResource("/offline.png")));
		middlePanel.add(imageLabel);
		
		mainPanel.add(middlePanel);
	
		// Bottom section
		JPanel bottomPanel = new JPanel();
		bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>Please check your Internet connection and try again.</p><br /><p>Please contact your service provider if you require assistance.</p></div></html>").toString());
		
		bottomPanel.add(bottomText);
		mainPanel.add(bottomPanel);
		
		// Set focus to retry button, so it is easy to re-set up the page
		retryButton.requestFocus();
	}

	public void setUpWiFiPage() {
		/////////////
		mainPanel.removeAll();
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
		
		nextButton.setVisible(false);
		// Same layout as the offline page: Retry and Prev shown, Next hidden, page counter
		// unchanged.
		retryButton.setVisible(true);
		prevButton.setVisible(true);
		
		// Top section
		JPanel topPanel = new JPanel();
		topText.setText("<html><h3>You are currently connected by Wi-Fi</h3></html>");
		topText.setIsLoading(false);
		topPanel.add(topText);
		
		mainPanel.add(topPanel);
	
		// Middle section
		JPanel middlePanel = new JPanel();
		imageLabel.setIcon(new ImageIcon(getClass().getResource("/wireless.png")));
		middlePanel.add(imageLabel);
		
		mainPanel.add(middlePanel);
	
		// Bottom section
		JPanel bottomPanel = new JPanel();
		bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>In order to collect the most accurate results, we need to run this test over Ethernet. You may turn Wi-Fi back on once this test has completed.</p><br /><p>If you see this message but you are hardwired to the modem, please turn off Wi-Fi on your computer.</p></div></html>").toString());
		
		bottomPanel.add(bottomText);
		mainPanel.add(bottomPanel);
		// Set focus to retry button, so it is easy to re-set up the page
		retryButton.requestFocus();
	}
	
	/**
	 * Creates and sets up the page for if programs known to slow down Internet
	 * speeds are detected.
	 * 
	 * @param appNames
	 *            The names of the applications found.
	 */
	public void setUpBlacklistedAppsRunningPage(String[] appNames) {
		/////////////
		mainPanel.removeAll();
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
		
		nextButton.setVisible(true);
		// Unlike the other status pages, all three of Next, Retry and Prev are shown, so the user
		// may also carry on.
		retryButton.setVisible(true);
		prevButton.setVisible(true);
		
		// Top section
		JPanel topPanel = new JPanel();
		topText.setText("<html><h3>The following programs are running</h3></html>");
		topText.setIsLoading(false);
		topPanel.add(topText);
		
		mainPanel.add(topPanel);
	
		// Middle section
		JPanel middlePanel = new JPanel(new GridLayout(1, 2));
		middlePanel.setSize(new Dimension((int) WINDOW_SIZE.getWidth() - 40, 50));
		middlePanel.setBorder(new EmptyBorder(0, 20, 0, 20));
		
		DefaultListModel<String> listModel = new DefaultListModel<>();
		
		// One list entry per name, in array order. An empty array gives an empty list; a null
		// array throws NullPointerException here.
		for (String appName : appNames) {
			listModel.addElement(appName);
		}
		
		JList<String> processList = new JList<>(listModel);
		processList.setSize(new Dimension((int) WINDOW_SIZE.getWidth() - 80, 50));
		middlePanel.add(processList);
		
		// The list is wrapped in a scroll pane whose vertical scrollbar always shows and whose
		// horizontal one never does.
		JScrollPane scrollPane = new JScrollPane(processList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(20, 30));
		middlePanel.add(scrollPane);
		
		mainPanel.add(middlePanel);
	
		// Bottom panel
		JPanel bottomPanel = new JPanel();
		bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>The programs listed above are known to slow down Internet speeds and must be closed to continue with this test.</p><br /><p>Please save anything you have open in these programs and close them, or click next and we will close them for you.</p></div></html>").toString());
		
		bottomPanel.add(bottomText);
		mainPanel.add(bottomPanel);
		
		// Set focus to next button, so it is easy to continue onto the next page
		nextButton.requestFocus();
	}
	
	/**
	 * Creates and sets up the iperf error page.
	 * 
	 * @param title
	 *            The title to display at the top of the page.
	 * 
	 * @param message
	 *            The error message to display under the title.
	 */
	public void setUpIperfErrorPage(String title, String message) {
		/////////////
		mainPanel.removeAll();
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
		
		nextButton.setVisible(false);
		retryButton.setVisible(true);
		prevButton.setVisible(true);
		
		// Top section
		JPanel topPanel = new JPanel();
		// The title goes inside an h3 without the TEXT_WIDTH div, so it is not wrapped to the
		// fixed width like the body text.
		topText.setText(new StringBuilder("<html><h3>").append(title).append("</h3></html>").toString());
		topText.setIsLoading(false);
		topPanel.add(topText);
		
		mainPanel.add(topPanel);
	
		// Middle section
		JPanel middlePanel = new JPanel();
		imageLabel.setIcon(new ImageIcon(getClass().getResource("/general-error.png")));
		middlePanel.add(imageLabel);
		
		mainPanel.add(middlePanel);
	
		// Bottom section
		JPanel bottomPanel = new JPanel();
		// The message is placed in bold at the start of the wrapped body text.
		bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p><strong>").append(message).append("</strong></p><br /><p>If you continue to see this error, please contact your service provider with the message above.</p></div></html>").toString());
		
		bottomPanel.add(bottomText);
		mainPanel.add(bottomPanel);
		
		// Set focus to retry button, so it is easy to re-set up the page
		retryButton.requestFocus();
	}
	
	/**
	 * Creates and sets up the fatal error page.
	 * 
	 * @param message
	 *            The error message to display.
	 */
	public void setUpFatalErrorPage(String message) {
		/////////////
		mainPanel.removeAll();
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
		
		finishButton.setVisible(true);
		nextButton.setVisible(false);
		retryButton.setVisible(false);
		prevButton.setVisible(false);
		
		// Top section
		JPanel topPanel = new JPanel();
		topText.setText(new StringBuilder("<html><h3>").append(message).append("</h3></html>").toString());
		topText.setIsLoading(false);
		topPanel.add(topText);
		
		mainPanel.add(topPanel);
		
		// Middle section
		JPanel middlePanel = new JPanel();
		imageLabel.setIcon(new ImageIcon(getClass().getResource("/general-error.png")));
		middlePanel.add(imageLabel);
		
		mainPanel.add(middlePanel);
		
		// Bottom section
		JPanel bottomPanel = new JPanel();
		bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>An fatal error has occured and the program has been terminated. Please try again later</p><br /><p>If you continue to see this error, please contact your service provider with the message above.</p></div></html>").toString());
		
		bottomPanel.add(bottomText);
		mainPanel.add(bottomPanel);
		
		// Set focus to finish button, so it is easy to close the program
		finishButton.requestFocus();
	}

	public void setUpSendFailedPage() {
		/////////////
		mainPanel.removeAll();
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
		
		nextButton.setVisible(false);
		// Only Retry is offered here; Prev stays hidden, unlike the other recoverable error pages.
		retryButton.setVisible(true);
		prevButton.setVisible(false);
		
		// Top section
		JPanel topPanel = new JPanel();
		topText.setText("<html><h3>Could not send results</h3></html>");
		topText.setIsLoading(false);
		topPanel.add(topText);
		
		mainPanel.add(topPanel);
	
		// Middle section
		JPanel middlePanel = new JPanel();
		imageLabel.setIcon(new ImageIcon(getClass().getResource("/sendfail.png")));
		middlePanel.add(imageLabel);
		
		mainPanel.add(middlePanel);
	
		// Bottom section
		JPanel bottomPanel = new JPanel();
		bottomText.setText(new StringBuilder("<html><div style=\"text-align:center;width:").append(TEXT_WIDTH).append("px;padding:5px;\"><p>An error occured when trying to send the results.</p><br /><p>If you continue to get an error, please contact your service provider with the message above.</p></div></html>").toString());
		
		bottomPanel.add(bottomText);
		mainPanel.add(bottomPanel);
		
		// Set focus to retry button, so it is easy to re-set up the page
		retryButton.requestFocus();
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Functions for the top text and progress bar
	
	public void setTopText(String text, boolean isLoading) {
		// The text is wrapped in an h3. If it contains {{ellipsis}} and isLoading is true, dots
		// animate in its place, starting from none because setText resets them.
		topText.setText(new StringBuilder("<html><h3>").append(text).append("</h3></html>").toString());
		topText.setIsLoading(isLoading);
	}
	
	public void setProgressBarIndeterminate(boolean newValue) {
		progressBar.setIndeterminate(newValue);
	}
	
	public void stepProgressBar() {
		// The counter is incremented first, so after resetProgressBar(10) the first call shows 1
		// of 10 and the tenth shows 10 of 10.
		progressBar.setValue(++progress);
	}
	
	public void resetProgressBar(int maximum) {
		// Indeterminate mode is switched off so values are displayed, and the counter is zeroed
		// together with the bar so the next step starts at 1.
		progressBar.setIndeterminate(false);
		progressBar.setMaximum(maximum);
		progressBar.setValue(0);
		progress = 0;
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Functions for error checking
	
	public void setError(TextField textField) {
		// Each enum value maps to one field: that field flashes red and gets a tooltip, both
		// cleared by removeError when the user types in it.
		switch (textField) {
			case TICKET_NUMBER:
				flashError(ticketNumberTextField);
				ticketNumberTextField.setToolTipText("Invalid ticket number");
				break;
			case CONTACT_EMAIL:
				flashError(contactEmailTextField);
				contactEmailTextField.setToolTipText("Invalid email address");
				break;
		}
		
		/////////////
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
	}
	
	private void flashError(final JTextField textField) {
		// Runs on its own thread so the sleeps do not block the caller. Three cycles of 200 ms red
		// and 200 ms default take about 1.2 s and end with the red border left in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 3; i++) {
					textField.setBorder(BorderFactory.createLineBorder(Color.RED));
					// Reads back the red line border just set and wraps it with 2 pixels of empty
					// inner padding, keeping the text off the red line.
					textField.setBorder(BorderFactory.createCompoundBorder(textField.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					textField.setBorder(defaultTextFieldBorder);
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// The closing red border stays until removeError restores the default.
				textField.setBorder(BorderFactory.createLineBorder(Color.RED));
				textField.setBorder(BorderFactory.createCompoundBorder(textField.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			}
		}).start();
	}
	
	/**
	 * Restores the border and background captured in the constructor and removes the error
	 * tooltip.
	 */
	private void removeError(JTextField textField) {
		textField.setBorder(defaultTextFieldBorder);
		textField.setBackground(defaultTextFieldBackground);
		textField.setToolTipText(null);
		
		/////////////
		mainPanel.revalidate();
		mainPanel.repaint();
		/////////////
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Functions for getting the values of the text fields the user has entered
	
	public String getTicketNumber() {
		return ticketNumberTextField.getText();
	}
	
	public String getContactEmail() {
		return contactEmailTextField.getText();
	}
	
	public String getSelectedTestingServer() {
		return (String) testingServerComboBox.getSelectedItem();
	}
	
	public String getSelectedPlan() {
		return (String) yourPlanComboBox.getSelectedItem();
	}
	
	public String getCustomServers() {
		// This is returned whether or not the check box is ticked, and it may be the placeholder
		// text; callers check includeCustomServers for the choice.
		return customServersTextArea.getText();
	}
	
	public boolean includeCustomServers() {
		return includeCustomServersCheckBox.isSelected();
	}
	
	public boolean includePathPingTest() {
		return includePathPingCheckBox.isSelected();
	}
	
	public String getPcMake() {
		// The editable box reports null when nothing is selected or typed; this is turned into an
		// empty string so callers never receive null.
		if (pcMakeComboBox.getSelectedItem() == null) {
			return "";
		}
		
		return pcMakeComboBox.getSelectedItem().toString();
	}
	
	public String getPcModel() {
		return pcModelTextField.getText();
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Miscellaneous 
	
	public int getPageNumber() {
		// After construction this is 0 to 8 for the numbered pages; it can go above 8 if
		// setUpNextPage is called again after the finish page.
		return page;
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Functions for adding event listeners to components on the UI
	
	public void addNextButtonActionListener(ActionListener listener) {
		nextButton.addActionListener(listener);
	}
	
	public void addPrevButtonActionListener(ActionListener listener) {
		prevButton.addActionListener(listener);
	}
	
	public void addRetryButtonActionListener(ActionListener listener) {
		retryButton.addActionListener(listener);
	}
	
	public void addFinishButtonActionListener(ActionListener listener) {
		finishButton.addActionListener(listener);
	}
	
	public void addWhyInfoLabelMouseListener(MouseListener listener) {
		whyInfoLabel.addMouseListener(listener);
	}
	
	public void addCloseMenuItemActionListener(ActionListener listener) {
		closeMenuItem.addActionListener(listener);
	}
	
	public void addHelpMenuItemActionListener(ActionListener listener) {
		helpMenuItem.addActionListener(listener);
	}
	
	public void addAboutMenuItemActionListener(ActionListener listener) {
		aboutMenuItem.addActionListener(listener);
	}

	public boolean canProgress() {
		// True only while a non-blank plan is selected, since the plan combo box listener alone
		// enables Next after construction.
		return nextButton.isEnabled();
	}

	public boolean saveResults() {
		return saveResults.isSelected();
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Miscellaneous View methods
	
	public static Dimension scaleDimension(Dimension toScale, Dimension baseResolution) {
		// The compound assignment truncates to int: width = (int)(width * ratio). The passed
		// Dimension is changed in place and the same object is returned, so a caller's shared
		// Dimension is altered. For example, 280 on a 1920-wide screen becomes 393.
		toScale.width *= SCREEN_WIDTH / baseResolution.getWidth();
		toScale.height *= SCREEN_HEIGHT / baseResolution.getHeight();
		return toScale;
	}
	
	// -------------------------------------------------------------------------------------------------------------------
	// Inner component classes
	
	private class BannerLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		
		private final ImageIcon logo, hTile;
		
		public BannerLabel(ImageIcon logo, ImageIcon hTile) {
			super(logo);
			this.logo = logo;
			this.hTile = hTile;
		}
		
		/**
		 * JLabel first paints the logo icon. The tiles are then painted over it, and the logo is
		 * drawn again on top, centred.
		 */
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			Image tile = hTile.getImage();
			
			// Drawing uses a copy of the Graphics so the caller's context is not changed; the copy
			// is disposed at the end.
			Graphics2D g2d = (Graphics2D) g.create();
			
			// Tiles are laid from x = 0 in steps of the tile width until the label width is
			// covered; for example, width 562 with a 100-pixel tile draws 6 tiles at x = 0 to 500,
			// the last cut off at the edge.
			for (int x = 0; x < getWidth(); x += hTile.getIconWidth()) {
				g2d.drawImage(tile, x, 0, this);
			}
			
			// Centred horizontally: x = width/2 - logo width/2, using integer division.
			g2d.drawImage(logo.getImage(), getWidth() / 2 - logo.getIconWidth() / 2, 0, this);
			
			g2d.dispose();
		}
	}
	
	/**
	 * A {@link JLabel} with a built in loading animation that is displayed when
	 * it is set to loading.
	 * 
	 * @see JLabel
	 */
	private class JLoadingLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		
		/**
		 * text keeps the template with its {{ellipsis}} placeholder; ellipsis holds the dots
		 * currently shown, from zero to three.
		 */
		private String text, ellipsis;
		private boolean isLoading;
		
		/**
		 * Each label starts its own animation thread in the constructor; the loop has no exit, so
		 * the thread runs for as long as the program does.
		 */
		private final Thread loading;
		
		public JLoadingLabel() {
			this("");
		}
		
		public JLoadingLabel(String text) {
			this(text, false);
		}
		
		public JLoadingLabel(String text, boolean isLoading) {
			// The placeholder is removed for the first display, so no dots show before the first
			// animation tick.
			super(text.replace("{{ellipsis}}", ""));
			
			this.text = text;
			this.isLoading = isLoading;
			
			ellipsis = "";
			
			loading = new Thread(new Loading());
			loading.start();
		}
		
		/**
		 * Stops or begins the ellipsis animation.
		 * 
		 * @param isLoading
		 *            <b>true</b> to begin the animation, <b>false</b> to stop
		 *            it.
		 */
		public void setIsLoading(boolean isLoading) {
			// Only flips the flag; the thread sees it on its next tick, up to 750 ms later.
			// Stopping does not clear dots already shown until setText is called.
			this.isLoading = isLoading;
		}
		
		/**
		 * Sets the text of the JLoadingLabel. Add
		 * <code>{@literal {{ellipsis}}}</code> to the string to denote where the
		 * ellipsis should be added.
		 */
		@Override
		public void setText(String text) {
			// Resets the dots so new text starts its animation from none, and shows the template
			// with the placeholder removed until the next tick.
			ellipsis = "";
			this.text = text;
			
			// A null text throws NullPointerException here, because the template is run through
			// replace.
			super.setText(text.replace("{{ellipsis}}", ""));
		}
		
		/* Sets the displayed text without resetting the stored template */
		private void setLoadingText(String text) {
			// Calls JLabel's setText directly, so each tick changes only what is displayed and
			// keeps the stored template and dot count.
			super.setText(text);
		}
		
		////////////////////
		// Loading Thread //
		////////////////////
		
		private class Loading implements Runnable {
			@Override
			public void run() {
				while (true) {
					if (isLoading) {
						// Example: with the template "Checking{{ellipsis}}", successive ticks show
						// "Checking", "Checking.", "Checking..", "Checking..." and then "Checking"
						// again, one step every 750 ms.
						setLoadingText(text.replace("{{ellipsis}}", ellipsis));
						
						if (ellipsis.length() == 3) {
							ellipsis = "";
						} else {
							ellipsis += ".";
						}
					}
					
					try {
						// The same 750 ms pause also spaces the flag checks while loading is off.
						Thread.sleep(750);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Selects which input field setError marks as invalid.
	 */
	public enum TextField {
		TICKET_NUMBER, CONTACT_EMAIL;
	}
}
