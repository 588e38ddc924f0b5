/*
 * Base class for runtime modules. It holds the module name and DataHelper set from outside, plus a
 * ResourceBundle picked at construction from the JVM user language. Its helpers show a panel
 * inside a DesktopFrame or a plain message dialog, and a module hands its Response back through
 * the nested ResponseAction callback.
 */
package net.rendatec.desktop.runtime;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import net.rendatec.desktop.runtime.database.DataHelper;
import net.rendatec.desktop.runtime.ui.DesktopFrame;
import net.rendatec.desktop.runtime.ui.DesktopPanel;

public abstract class Module {
  
  private static final String LANGUAGE = "language";
  private static final String USER_LANGUAGE = "user.language";
  private static final String US_COUNTRY = "US";
  private static final String ES_COUNTRY = "ES";
  private static final String EN_LANG = "en";
  private static final String ES_LANG = "es";
  
  private String module;
  private DataHelper dataHelper;
  private ResourceBundle i18n;
  /**
   * -1 means no size was given; display applies only a height or width greater than -1, so 0 and
   * above override the frame's size.
   */
  protected final int DEFAULT_HEIGHT = -1;
  protected final int DEFAULT_WIDTH = -1;
  
  public Module() {
    // Read once per instance, from system properties as they are at construction.
    i18n = determineLanguage();
    
  }
  
  public String getModule() { return module; }
  
  public void setModule(String module) { this.module = module; }
  
  public void setDataHelper(DataHelper dataHelper) { this.dataHelper = dataHelper; }
  
  public DataHelper getDataHelper() { return dataHelper; }
  
  /**
   * No installer by default; subclasses may override this to return one.
   */
  public ModuleInstaller getInstaller() { return null; }
  
  public void display(String title, DesktopPanel panel) { this.display(title, null, panel); }
  
  public void display(String title, String description, DesktopPanel panel) { this.display(title, description, panel, DEFAULT_HEIGHT); }
  
  public void display(String title, String description, DesktopPanel panel, int height) { display(title, description, panel, height, DEFAULT_WIDTH); }
  
  public void display(String title, String description, DesktopPanel panel, int height, int width) {    
    // A null panel shows nothing.
    if(panel != null) {
      // The panel is rendered before the frame takes it and its buttons, and prepare runs before
      // popup.
      panel.render();
      DesktopFrame frame = new DesktopFrame();
      if(height > DEFAULT_HEIGHT) {
        frame.setDesktopHeight(height);
      }
      if(width > DEFAULT_WIDTH) {
        frame.setDesktopWidth(width);
      }
      frame.setTitle(title);
      frame.setDescription(description);
      frame.setPanel(panel);      
      frame.setPanelButtons(panel.getPanelButtons());
      frame.prepare();
      frame.popup();      
    }
  }
  
  public void popMessage(String message) {
    JOptionPane.showMessageDialog(null, message);
  }
  
  public ResourceBundle getI18N() {
    return i18n;
  }
  
  public interface ResponseAction {
    
    void send(Response response);
    
  }
  
  private static ResourceBundle determineLanguage() {
    
    Locale uiLocale = Locale.getDefault();
    
    // es maps to es_ES and en to en_US; any other language keeps the default locale. Without a
    // user.language property this String switch throws NullPointerException.
    switch(System.getProperty(USER_LANGUAGE)) {
      case ES_LANG:
        uiLocale = new Locale(ES_LANG, ES_COUNTRY);
        break;
      case EN_LANG:
        uiLocale = new Locale(EN_LANG, US_COUNTRY);
        break;
    }
    
    // Loads the bundle named "language" for that locale; a missing bundle throws
    // MissingResourceException.
    return ResourceBundle.getBundle(LANGUAGE, uiLocale);
    
  }

}
