/*
 * Wraps one native disambiguator and forwards disambiguateWord, predict and the learn, forget,
 * import, export and reset calls to DisambigToolsJNI with its address. The public constructor owns
 * the native object it creates, and delete() or finalize() frees it.
 */
package com.zenvibex.disambigtools;

public class Disambiguator {
  /**
   * Native address; it is 0 after delete(), and every forwarding method then passes 0 to native
   * code.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Disambiguator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Disambiguator(DisambiguatorParams params, String vocabFile, String ngramFile, String layoutDir, String mutablePath, String mutableFile) {
    this(DisambigToolsJNI.new_Disambiguator(DisambiguatorParams.getCPtr(params), params, vocabFile, ngramFile, layoutDir, mutablePath, mutableFile), true);
  }

  public DisambiguatorResults disambiguateWord(String beforeContext, String untypedInput, String typedInput) {
    long cPtr = DisambigToolsJNI.Disambiguator_disambiguateWord(swigCPtr, this, beforeContext, untypedInput, typedInput);
    // Results are wrapped with ownership false, so deleting the returned DisambiguatorResults
    // never frees native memory.
    return (cPtr == 0) ? null : new DisambiguatorResults(cPtr, false);
  }

  /**
   * Synchronized and guarded, so repeated or concurrent calls, including the one from finalize(),
   * free the native object at most once; ownership is cleared before the native free.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        DisambigToolsJNI.delete_Disambiguator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void exportMutable(String mutablePath, String fileStemPath) {
    DisambigToolsJNI.Disambiguator_exportMutable(swigCPtr, this, mutablePath, fileStemPath);
  }

  public boolean forget(String before) {
    return DisambigToolsJNI.Disambiguator_forget(swigCPtr, this, before);
  }

  public boolean learn(String words, int choice, boolean mergeWithCurrent) {
    return DisambigToolsJNI.Disambiguator_learn(swigCPtr, this, words, choice, mergeWithCurrent);
  }

  public DisambiguatorResults predict(String before) {
    long cPtr = DisambigToolsJNI.Disambiguator_predict(swigCPtr, this, before);
    return (cPtr == 0) ? null : new DisambiguatorResults(cPtr, false);
  }

  public void resetMutable() {
    DisambigToolsJNI.Disambiguator_resetMutable(swigCPtr, this);
  }

  public void importMutable(String mutablePath, String fileStemPath) {
    DisambigToolsJNI.Disambiguator_importMutable(swigCPtr, this, mutablePath, fileStemPath);
  }

  protected void finalize() {
    delete();
  }
}
