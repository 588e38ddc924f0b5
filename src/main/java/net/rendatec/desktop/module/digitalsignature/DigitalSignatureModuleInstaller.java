/*
 * Installs nothing: install reports success every time it is called.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.ModuleInstaller;

public class DigitalSignatureModuleInstaller extends ModuleInstaller {

	@Override
	public boolean install() {
		return true;
	}

}
