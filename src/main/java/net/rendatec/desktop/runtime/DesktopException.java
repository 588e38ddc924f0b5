/*
 * Unchecked exception the runtime throws, usually with a Constants message.
 */
package net.rendatec.desktop.runtime;

public class DesktopException extends RuntimeException {
  
  private static final long serialVersionUID = 1L;

  public DesktopException() { super(); }
  
  public DesktopException(String message) { super(message); }
  
}
