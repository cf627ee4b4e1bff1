/*
 * Wraps a native vocabulary entry and reads its text. The public constructor creates and owns a
 * new entry, while entries from DisambiguatorResult.getEntry are unowned, so delete() only forgets
 * their address.
 */
package com.zenvibex.disambigtools;

public class VocabEntry {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public VocabEntry() {
    this(DisambigToolsJNI.new_VocabEntry(), true);
  }

  protected VocabEntry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        DisambigToolsJNI.delete_VocabEntry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getText() {
    return DisambigToolsJNI.VocabEntry_text_get(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }
}
