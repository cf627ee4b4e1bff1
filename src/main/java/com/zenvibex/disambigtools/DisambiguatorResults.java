/*
 * Wraps a native result collection returned by Disambiguator and gives its count and access by
 * index. Callers read getResult from 0 to getCount() - 1. Each returned DisambiguatorResult is
 * unowned, as is this object when Disambiguator creates it.
 */
package com.zenvibex.disambigtools;

public class DisambiguatorResults {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DisambiguatorResults(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public DisambiguatorResult getResult(int i) {
    long cPtr = DisambigToolsJNI.DisambiguatorResults_getResult(swigCPtr, this, i);
    // A 0 address becomes null, so callers must check each entry.
    return (cPtr == 0) ? null : new DisambiguatorResult(cPtr, false);
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        DisambigToolsJNI.delete_DisambiguatorResults(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getCount() {
    return DisambigToolsJNI.DisambiguatorResults_n_get(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }
}
