package net.rendatec.desktop.runtime.ui;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base para los componentes JPanel de las vistas de Desktop. Define el
 * comportamiento minimo que se espera para las vistas
 */
public abstract class DesktopPanel extends JPanel {
	private static final long serialVersionUID = -2008361107557137166L;

	/**
	 * Dibuja el componente en pantalla
	 */
	public abstract void render();

	/**
	 * Retorna un arreglo con los botones que estan en el panel
	 * 
	 * @return Botones asociados al panel
	 */
	public abstract DesktopButton[] getPanelButtons();

	/**
	 * Despliega un mensaje en forma de notificacion
	 * 
	 * @param message
	 *            descripcion
	 */
	public void popMessage(String message) {
		// A null parent centres the dialog on the screen, not on this panel; the call blocks until
		// the user dismisses it.
		JOptionPane.showMessageDialog(null, message);
	}

	/**
	 * Cierra el panel activo
	 */
	public void close() {
		// This only shows a notice and does not remove or dispose the panel; subclasses must
		// override it to release anything.
		JOptionPane.showMessageDialog(null, "Cerrando");
	}
}
