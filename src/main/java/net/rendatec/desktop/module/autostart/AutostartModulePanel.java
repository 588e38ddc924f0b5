/*
 * Renders a white panel with a scaled icon and an instruction message, and supplies two buttons.
 * The first disables itself, shows a waiting text and later sends a response on the event thread;
 * the second cancels. render builds the message label that the first button's action rewrites, so
 * render must run before that button is clicked.
 */
package net.rendatec.desktop.module.autostart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.rendatec.desktop.runtime.Constants;
import net.rendatec.desktop.runtime.DesktopException;
import net.rendatec.desktop.runtime.Module;
import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.ui.DesktopButton;
import net.rendatec.desktop.runtime.ui.DesktopPanel;

import org.apache.log4j.Logger;

public class AutostartModulePanel extends DesktopPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AutostartModulePanel.class);
	private JLabel message;
	/**
	 * Callback through which both buttons end the module's request.
	 */
	private Module.ResponseAction responseAction;
	
	public AutostartModulePanel(Module.ResponseAction action) {
		this.responseAction = action;
	}

	@Override
	public void render() {
		
		JLabel iconLabel = new JLabel();
		
		try {
			// A failure to read the icon stops rendering with a DesktopException rather than
			// showing the panel without it; the image is scaled to 100 by 100 pixels.
			Image img = ImageIO.read(ClassLoader.getSystemResource("images/Restart.png"));
			Image newimg = img.getScaledInstance(100, 100,  java.awt.Image.SCALE_SMOOTH);
			iconLabel.setIcon(new ImageIcon(newimg));
			
			iconLabel.setVerticalAlignment(JLabel.TOP);
			iconLabel.setHorizontalAlignment(JLabel.CENTER);
			
		} catch (IOException e) {
			throw new DesktopException(Constants.RESOURCE_LOAD_ERROR);
		}
		
		JPanel mainContent = new JPanel();
		mainContent.setBackground(Color.WHITE);
		mainContent.setLayout(new BorderLayout());		
		mainContent.add(iconLabel, BorderLayout.NORTH);
		
		message = new JLabel("<html><br>Para proceder a utilizar el programa y procesar los trOmites, <br>por favor presione el botOn <b>Iniciar Servicio</b> y reintente su trOmite.</html>");
		mainContent.add(message, BorderLayout.CENTER);
		
		this.setBackground(Color.WHITE);
		this.setLayout(new FlowLayout(FlowLayout.CENTER));		
		this.add(mainContent);
	}
	
	@Override
	public DesktopButton[] getPanelButtons() {
		DesktopButton[] buttons = new DesktopButton[2];
		final DesktopButton ok = new DesktopButton("Iniciar Servicio");
		
		ok.setAction(new DesktopButton.Action() {
			
			public void action() {
				// Disabling the button first keeps repeat clicks from queuing more runs, each of
				// which would send a response.
				ok.setEnabled(false);
				message.setText("<html><br><b>Por favor espere un momento...</b></html>");
				// invokeLater queues this work on the event dispatch thread to run after the click
				// handler returns, so the new text and disabled state are already set when it
				// runs.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						boolean serviceStarted = false;
						if (serviceStarted) {
							try {
								 Thread.sleep(10000);
							} catch (InterruptedException e) {
								logger.error(Constants.RESOURCE_LOAD_ERROR, e);
							}
							
							Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
							if(desktop != null && desktop.isSupported(Desktop.Action.BROWSE)){
								try {
									desktop.browse(new URI("http://localhost:8080"));
								} catch (Exception e) {
									logger.error(Constants.RESOURCE_LOAD_ERROR, e);
								}	
							}
						}
						// This line runs whatever the branch above does, so each click ends with a
						// failure response.
						responseAction.send(Response.FAIL());
					}
				});
			}
		});

		buttons[0] = ok;
		buttons[1] = DesktopButton.CANCEL(responseAction);
		return buttons;
	}

}
