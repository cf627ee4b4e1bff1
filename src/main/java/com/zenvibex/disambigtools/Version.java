/*
 * Wraps a native version record built from a path. Schema, ngram and vocab have getters, but only
 * schema and ngram have setters, and writeVersion saves the record to a path. Each accessor
 * forwards the native address and this wrapper to DisambigToolsJNI. After delete() that address is
 * 0.
 */
package com.zenvibex.disambigtools;

public class Version {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Version(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Version(String path) {
    this(DisambigToolsJNI.new_Version(path), true);
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DisambigToolsJNI.delete_Version(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setSchema(int schema) {
    DisambigToolsJNI.Version_schema_set(swigCPtr, this, schema);
  }

  public void writeVersion(String mutablePath) {
    DisambigToolsJNI.Version_writeVersion(swigCPtr, this, mutablePath);
  }

  public int getSchema() {
    return DisambigToolsJNI.Version_schema_get(swigCPtr, this);
  }

  public void setNgram(int ngram) {
    DisambigToolsJNI.Version_ngram_set(swigCPtr, this, ngram);
  }

  public int getVocab() {
    return DisambigToolsJNI.Version_vocab_get(swigCPtr, this);
  }

  public int getNgram() {
    return DisambigToolsJNI.Version_ngram_get(swigCPtr, this);
  }

}
