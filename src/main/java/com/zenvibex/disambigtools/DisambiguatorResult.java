/*
 * Wraps one native result record and exposes its score and vocabulary entry.
 * DisambiguatorResults.getResult creates instances with ownership false, so delete() on them only
 * drops the address.
 */
package com.zenvibex.disambigtools;

public class DisambiguatorResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DisambiguatorResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        DisambigToolsJNI.delete_DisambiguatorResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public float getScore() {
    return DisambigToolsJNI.DisambiguatorResult_score_get(swigCPtr, this);
  }

  public VocabEntry getEntry() {
    long cPtr = DisambigToolsJNI.DisambiguatorResult_entry_get(swigCPtr, this);
    // The entry is also wrapped without ownership; a 0 address yields null.
    return (cPtr == 0) ? null : new VocabEntry(cPtr, false);
  }

  protected void finalize() {
    delete();
  }
}
