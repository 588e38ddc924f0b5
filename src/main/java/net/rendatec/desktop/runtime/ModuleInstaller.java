/*
 * Base for module installers that carries a module name and a DataHelper, as Module does;
 * subclasses implement install, which returns a boolean.
 */
package net.rendatec.desktop.runtime;

import net.rendatec.desktop.runtime.database.DataHelper;

public abstract class ModuleInstaller {

  private String module;
  private DataHelper dataHelper;

  public String getModule() { return module; }

  public void setModule(String module) { this.module = module; }

  public void setDataHelper(DataHelper dataHelper) { this.dataHelper = dataHelper; }

  public DataHelper getDataHelper() { return dataHelper; }

  public abstract boolean install();

}
