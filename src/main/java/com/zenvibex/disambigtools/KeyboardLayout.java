/*
 * Owns the native keyboard layout built from a layout directory and two file names, and frees it
 * once through delete() or finalize(). DisambiguatorParams takes its address via getCPtr, which
 * yields 0 for null.
 */
package com.zenvibex.disambigtools;

public class KeyboardLayout {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected KeyboardLayout(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(KeyboardLayout obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DisambigToolsJNI.delete_KeyboardLayout(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public KeyboardLayout(String layoutDir, String holesFile, String posMapFile) {
    this(DisambigToolsJNI.new_KeyboardLayout(layoutDir, holesFile, posMapFile), true);
  }

}
