/*
 * Button action with an empty body, usable wherever a DesktopButton requires an Action object.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.ui.DesktopButton;

final class SignValidationEmptyAction implements DesktopButton.Action {
	public final void action() {
		// intentionally does nothing
	}
}
