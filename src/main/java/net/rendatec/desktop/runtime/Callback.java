/*
 * Varargs callback contract; implementers receive any number of objects.
 */
package net.rendatec.desktop.runtime;

public interface Callback {

  void call(Object ... obj);
  
}
