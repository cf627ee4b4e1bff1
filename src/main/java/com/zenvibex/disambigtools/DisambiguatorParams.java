/*
 * Holds the native address of a parameter set built from a KeyboardLayout and five float
 * thresholds, and frees it once if this wrapper created it. Disambiguator reads the address
 * through getCPtr during construction.
 */
package com.zenvibex.disambigtools;

public class DisambiguatorParams {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DisambiguatorParams(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public DisambiguatorParams(KeyboardLayout kl, float smoothing, float untypedThresh, float probDeltaCutoff, float probCutoff, float stateCutoff) {
    this(DisambigToolsJNI.new_DisambiguatorParams(KeyboardLayout.getCPtr(kl), kl, smoothing, untypedThresh, probDeltaCutoff, probCutoff, stateCutoff), true);
  }

  /**
   * Maps a null wrapper to address 0 instead of throwing.
   */
  protected static long getCPtr(DisambiguatorParams obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        DisambigToolsJNI.delete_DisambiguatorParams(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
