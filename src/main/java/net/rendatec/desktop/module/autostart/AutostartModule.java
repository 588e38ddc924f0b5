/*
 * Handles the startService request by reading a localized title and subtitle, then displaying an
 * AutostartModulePanel that answers through the given response action.
 */
package net.rendatec.desktop.module.autostart;

import net.rendatec.desktop.runtime.Module;
import net.rendatec.desktop.runtime.Request;

public class AutostartModule extends Module {

	public void startService(Request request, ResponseAction action) {
		
		String title = super.getI18N().getString("autostart.title");
		String description = super.getI18N().getString("autostart.subtitle");
		
		AutostartModulePanel panel = new AutostartModulePanel(action);
		super.display(title, description, panel);
	}
	
}
