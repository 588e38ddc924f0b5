/*
 * Describes a frame button apart from Swing: its title, an optional click action and its initial
 * visibility. The static factories build Accept, Cancel and Close buttons whose actions send a
 * Response through the given ResponseAction. DesktopFrame creates the real JButton and passes it
 * back through onTargetRender; only after that do hide, show and setEnabled affect anything.
 */
package net.rendatec.desktop.runtime.ui;

import javax.swing.JButton;

import net.rendatec.desktop.runtime.Module;
import net.rendatec.desktop.runtime.Response;

/**
 * Navigational buttons configured for each presentation layer. This is used in this form for the proper layouting of the buttons over that frame.
 * <ul>
 * <li>title: User readable title for the button.</li>
 * <li>action: The execution action for the button.</li>
 * </ul>
 */
public class DesktopButton {

	private String id;
	private String title;
	private Action action;
	/**
	 * Applied only once, in onTargetRender; later changes go through hide() and show().
	 */
	private boolean visible = true;
	/**
	 * Null until the frame renders this button, which is why hide, show and setEnabled check it
	 * first.
	 */
	private JButton target;

	public DesktopButton(String title) {
        this.title = title;
	}

	public DesktopButton(String title, boolean visible) {
		this.title = title;
		this.visible = visible;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public static DesktopButton ACCEPT() {
    	return ACCEPT(null);
    }

	public void hide() {
		if(target != null)
			target.setVisible(false);
	}

	public void show() {
		if(target != null)
			target.setVisible(true);
	}

	public void setEnabled(boolean flag) {
		if(target != null)
			target.setEnabled(flag);
	}

	public static DesktopButton ACCEPT(final Module.ResponseAction responseAction) {
		DesktopButton button = new DesktopButton("Aceptar");
		// Without a responseAction the button gets no action, and the frame's click listener then
		// does nothing.
		if(responseAction != null) {
			button.setAction(new Action() {
				@Override
				public void action() {
					responseAction.send(Response.OK());
				}
			});
		}
		return button;
	}

	public static DesktopButton CANCEL() {
		return CANCEL(null);
	}

    public static DesktopButton CANCEL(final Module.ResponseAction responseAction) {
    	DesktopButton button = new DesktopButton("Cancelar");
    	if(responseAction != null) {
    		button.setAction(new Action() {
    			@Override
    			public void action() {
    				responseAction.send(Response.CANCEL());
    			}
    		});
    	}
    	return button;
    }

    public static DesktopButton CLOSE() {
		return CLOSE(null);
	}

    public static DesktopButton CLOSE(final Module.ResponseAction responseAction) {
    	DesktopButton button = new DesktopButton("Cerrar");
    	if(responseAction != null) {
    		button.setAction(new Action() {
    			@Override
    			public void action() {
    				// The close button sends Response.OK(), as the accept button does.
    				responseAction.send(Response.OK());
    			}
    		});
    	}
    	return button;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public interface Action {
		public void action();
	}

	/**
	 * The target is stored and the initial visibility applied before the frame reads isVisible()
	 * to decide the button's layout slot.
	 */
	public void onTargetRender(JButton target) {
		this.target = target;
		if(visible)
			show();
		else
			hide();
	}
}
