/*
 * Builds an undecorated, always-on-top utility window laid out with absolute positions: a header
 * image with an HTML title and description, a caller-supplied DesktopPanel, and a row of buttons
 * built from DesktopButton descriptions. The setters must be called before prepare(), which reads
 * title, description, panel and buttons once to create the components. popup() then places the
 * window just off screen and slides it into view on a background thread, downward from the top on
 * Mac and upward from the bottom on other systems. Width and height default to 400.
 */
package net.rendatec.desktop.runtime.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.rendatec.desktop.runtime.Constants;
import net.rendatec.desktop.runtime.DesktopException;
import net.rendatec.desktop.runtime.OSValidator;

import org.apache.log4j.Logger;

public class DesktopFrame extends JFrame {

	/**
	 * Message key whose localized text marks the signing button, so it gets the same red style as
	 * the accept button.
	 */
	private static final String DIGITALSIGNATURE_LABEL_SING = "digitalsignature.label.sing";

	private static final long serialVersionUID = 1829563709699704474L;

	private static final Logger logger = Logger.getLogger(DesktopFrame.class);

	private int desktopHeight = 400;

	private int desktopWidth = 400;

	private String title;

	private String description;

	private DesktopPanel panel;

	private DesktopButton[] buttons;

	private DesktopMessages desktopMessages;

	public DesktopFrame() {
		super();
		// Closing this window ends the whole application.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With no layout manager every child needs explicit bounds, all set in prepare().
		setLayout(null);
		setUndecorated(true);
		getRootPane().setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
		getContentPane().setBackground(Color.WHITE);
		setType(Window.Type.UTILITY);
		setAlwaysOnTop(true);
		desktopMessages = DesktopMessages.getInstance();
	}

	/**
	 * Overridden to store the text for the HTML header only; the undecorated window has no title
	 * bar.
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPanel(DesktopPanel panel) {
		this.panel = panel;
	}

	public void setPanelButtons(DesktopButton[] buttons) {
		this.buttons = buttons;
	}

	/**
	 * Needs setPanel() to have been called first, since the panel is positioned without a null
	 * check.
	 */
	public void prepare() {
		setSize(desktopWidth, desktopHeight);

		JLabel headerImageLabel = new JLabel();

		//Localizar titulo y subtitulo
		JLabel headerTitleMessage = new JLabel("<html>" +
			"<header><style type='text/css'>" +
				"body { " +
					"color: #394457;" +
					"font-family: Helvetica, Arial, sans-serif;" +
					"text-transform: uppercase;" +
					"font-size: 22px !important;" +
					"font-weight: bold !important " +
				"} " +
				"#subtitle{" +
					"margin-top:10px;" +
				"} " +
				".labels{" +
					"margin-left:5px;" +
				"}</style></header>" +
			"<body>" +
				"<div class='labels'><font  size=6><strong>"+(this.title == null ? "" : this.title) +"</strong></font>" +
				"<div><div id='subtitle'><font color='#6D6E71' size=5>"+(description == null ? "" : description)+"</font><div>" +
			"</body>" +
		"</html>");
		try {

			// Image and font come through the system class loader; a read failure becomes
			// RESOURCE_LOAD_ERROR and a bad font file becomes FONT_LOAD_ERROR.
			Image img = ImageIO.read(ClassLoader.getSystemResource("images/Header.png"));
			headerImageLabel.setIcon(new ImageIcon(img));
			// Vertical bands: image at 0 to 70, title text at 70 to 170, panel from 185, button
			// row from 287.
			headerImageLabel.setBounds(0, 0, desktopWidth, 70);
			headerTitleMessage.setBounds(0, 70, desktopWidth, 100);
			headerTitleMessage.setForeground(new Color(57, 68, 87));

			InputStream fontFile = ClassLoader.getSystemResourceAsStream("fonts/Lato-Black.ttf");

			Font fontTitle = Font.createFont(Font.TRUETYPE_FONT, fontFile).deriveFont(Font.BOLD);
			fontFile.close();

			headerTitleMessage.setFont(fontTitle);

		} catch (FontFormatException e) {
			logger.error(Constants.FONT_LOAD_ERROR, e);
			throw new DesktopException(Constants.FONT_LOAD_ERROR);
		} catch (IOException e) {
			logger.error(Constants.RESOURCE_LOAD_ERROR, e);
			throw new DesktopException(Constants.RESOURCE_LOAD_ERROR);
		}

		Border paddingBorder = BorderFactory.createEmptyBorder(10,10,0,0);
		headerTitleMessage.setBorder(paddingBorder);

		JPanel headerPanel = new JPanel();
		headerPanel.setBackground(Color.WHITE);
		headerPanel.setLayout(null);
		headerPanel.add(headerImageLabel);
		headerPanel.add(headerTitleMessage);
		headerPanel.setBounds(0, 0, desktopWidth, 170);
		getContentPane().add(headerPanel);

		panel.setBounds(0, 185, desktopWidth, 145);
		getContentPane().add(panel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBounds(0, 287, desktopWidth, 100);
		buttonPanel.setLayout(null);
		// A null button array gives an empty button row, and null entries are skipped.
		if(buttons != null) {
			int buttonOffset = 1;
			int buttonWidth = 0;
			final int buttonDefaultWidth = 168;

			for (DesktopButton button : buttons) {
				if (button != null) {
					String title = button.getTitle();
					final DesktopButton.Action action = button.getAction();


					final JButton jButton = new JButton(title.toUpperCase());
					jButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							// A button with no action stays clickable but has no effect.
							if(action != null)
								action.action();
						}
					});
					jButton.setPreferredSize(new Dimension(100, 40));
					jButton.setFocusPainted(false);
					jButton.setBorderPainted(false);
					jButton.setOpaque(true);
					// The text is upper-cased, so the comparison ignores case; the accept and
					// signing buttons get red with a darker red hover, all others grey.
					if (jButton.getText().equalsIgnoreCase(desktopMessages.getMessage(DIGITALSIGNATURE_LABEL_SING)) || jButton.getText().equalsIgnoreCase("Aceptar")) {
						jButton.setBackground(new Color(228, 0, 43));
						jButton.setForeground(Color.WHITE);
						jButton.addMouseListener(new MouseAdapter(){
							@Override
							public void mouseEntered(MouseEvent me) {
								jButton.setBackground(new Color(200,16,46));
							}
							public void mouseExited(MouseEvent me){
								jButton.setBackground(new Color(228, 0, 43));
							}
						});
					} else {
						jButton.setBackground(new Color(205, 205, 205));
						jButton.setForeground(new Color(57, 68, 87));
						jButton.addMouseListener(new MouseAdapter(){
							@Override
							public void mouseEntered(MouseEvent me) {

								jButton.setBackground(new Color(179, 179, 179));
							}
							public void mouseExited(MouseEvent me){
								jButton.setBackground(new Color(205, 205, 205));
							}
						});
					}

					// This call applies the initial visibility, which the isVisible() check below
					// relies on.
					button.onTargetRender(jButton);

					// x = 20*offset + width: first visible button at 20, second at 40+171=211. Only a
					// visible button takes a slot; a hidden one sits in the next visible one's place,
					// so it shows there when the other is hidden.
					jButton.setBounds(20*buttonOffset+buttonWidth, 40, buttonDefaultWidth, 40);
					jButton.setFont(new Font("Arial", Font.BOLD, 15));
					if(jButton.isVisible()) {
						buttonWidth += 3+buttonDefaultWidth;
						buttonOffset++;
					}
					buttonPanel.add(jButton);
				}
			}
		}
		getContentPane().add(buttonPanel);
	}

	public void popup() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// y equals the screen height, so the window starts just below the bottom edge before
		// sliding.
		setLocation(screenSize.width - desktopWidth, screenSize.height);
		validate();
		setVisible(true);
		if(OSValidator.isMac())
			slideDown();
		else{
			slideUp();
		}
	}

	private void slideUp() {
		this.toFront();

		Insets scnMax = Toolkit.getDefaultToolkit()
				.getScreenInsets(getGraphicsConfiguration());
		// The bottom inset is the taskbar height; the last step leaves the window's bottom edge
		// just above it.
		final int taskBarSize = scnMax.bottom;
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Animation moves 1 px per ~1 ms for desktopHeight+1 steps, about 400 ms at the default
		// height, each setLocation handed to the Swing event thread.
		new Thread(new Runnable() {

			int milisegundos = 1;

			public void run() {

				for (int i = 0; i <= desktopHeight; i++) {

					try {

						final int step = i;
						// Example with screen height 1080, bottom inset 40 and height 400: step 0
						// puts y at 1040, step 400 at 640.
						SwingUtilities.invokeLater(() -> setLocation(screenSize.width- desktopWidth, screenSize.height
								- step - taskBarSize));

						// An interruption is ignored and the loop goes on with the next step.
						Thread.sleep(milisegundos);



					} catch (InterruptedException e) {

					}
				}
			}
		}).start();
	}

	private void slideDown() {
		toFront();

		Insets scnMax = Toolkit.getDefaultToolkit()
				.getScreenInsets(getGraphicsConfiguration());
		// The top inset is used here, so the slide ends just below the top menu area.
		final int taskBarSize = scnMax.top;
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();


		new Thread(new Runnable() {

			int milisegundos = 1;

			public void run() {

				for (int i = 0; i <= desktopHeight ; i++) {

					try {

						final int step = i;
						// Example with height 400 and top inset 25: step 0 puts y at -375, above
						// the screen, and step 400 at 25.
						SwingUtilities.invokeLater(() -> setLocation(screenSize.width- desktopWidth, step
								- getDesktopHeight() + taskBarSize));

						Thread.sleep(milisegundos);



					} catch (InterruptedException e) {

					}
				}
			}
		}).start();
	}

	public int getDesktopHeight() {
		return desktopHeight;
	}

	public void setDesktopHeight(int desktopHeight) {
		// Size changes only reach the layout if made before prepare(); the slide loops read the
		// current value on each step.
		this.desktopHeight = desktopHeight;
	}

	public int getDesktopWidth() {
		return desktopWidth;
	}

	public void setDesktopWidth(int desktopWidth) {
		this.desktopWidth = desktopWidth;
	}

}
