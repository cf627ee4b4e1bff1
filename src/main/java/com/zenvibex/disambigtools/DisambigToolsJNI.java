/*
 * Declares the native entry points behind every wrapper class in this package. Each constructor
 * call returns a raw native address as a long, and each delete call takes one back. Instance calls
 * take that address plus the Java wrapper itself, so the wrapper stays reachable until the call
 * returns. Calls that yield objects also return addresses, and the wrappers turn 0 into null. No
 * library is loaded here, so the native library must be loaded before any of these methods runs,
 * or the call throws UnsatisfiedLinkError.
 */
package com.zenvibex.disambigtools;

public class DisambigToolsJNI {
  /**
   * Receives the params both as address and as wrapper; a null wrapper arrives as address 0
   * through DisambiguatorParams.getCPtr.
   */
  public final static native long new_Disambiguator(long paramsPtr, DisambiguatorParams params, String vocabFile, String ngramFile, String layoutDir, String mutablePath, String mutableFile);
  /**
   * Returns the address of a result set, or 0, which Disambiguator maps to null.
   */
  public final static native long Disambiguator_disambiguateWord(long cPtr, Disambiguator self, String beforeContext, String untypedInput, String typedInput);
  public final static native void delete_Disambiguator(long cPtr);
  public final static native void Disambiguator_exportMutable(long cPtr, Disambiguator self, String mutablePath, String fileStemPath);
  public final static native boolean Disambiguator_forget(long cPtr, Disambiguator self, String before);
  public final static native boolean Disambiguator_learn(long cPtr, Disambiguator self, String words, int choice, boolean mergeWithCurrent);
  public final static native long Disambiguator_predict(long cPtr, Disambiguator self, String before);
  public final static native void Disambiguator_resetMutable(long cPtr, Disambiguator self);
  public final static native void Disambiguator_importMutable(long cPtr, Disambiguator self, String mutablePath, String fileStemPath);
  public final static native long new_DisambiguatorParams(long layoutPtr, KeyboardLayout layout, float smoothing, float untypedThresh, float probDeltaCutoff, float probCutoff, float stateCutoff);
  public final static native void delete_DisambiguatorParams(long cPtr);
  public final static native void delete_DisambiguatorResult(long cPtr);
  public final static native float DisambiguatorResult_score_get(long cPtr, DisambiguatorResult self);
  public final static native long DisambiguatorResult_entry_get(long cPtr, DisambiguatorResult self);
  /**
   * The index passes straight through, with no Java-side check against DisambiguatorResults_n_get.
   */
  public final static native long DisambiguatorResults_getResult(long cPtr, DisambiguatorResults self, int index);
  public final static native void delete_DisambiguatorResults(long cPtr);
  public final static native int DisambiguatorResults_n_get(long cPtr, DisambiguatorResults self);
  public final static native long new_KeyboardLayout(String layoutDir, String holesFile, String posMapFile);
  public final static native void delete_KeyboardLayout(long cPtr);
  public final static native long new_Version(String path);
  public final static native void delete_Version(long cPtr);
  public final static native void Version_schema_set(long cPtr, Version self, int schema);
  public final static native int Version_schema_get(long cPtr, Version self);
  public final static native void Version_ngram_set(long cPtr, Version self, int ngram);
  public final static native int Version_ngram_get(long cPtr, Version self);
  public final static native int Version_vocab_get(long cPtr, Version self);
  public final static native void Version_writeVersion(long cPtr, Version self, String path);
  public final static native long new_VocabEntry();
  public final static native void delete_VocabEntry(long cPtr);
  public final static native String VocabEntry_text_get(long cPtr, VocabEntry self);
  /**
   * Takes no object address, so it can be called before any wrapper exists.
   */
  public final static native void setIcuDataDir(String dataDirPath);
}
