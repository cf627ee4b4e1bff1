/*
 * Static pass-through that hands an ICU data directory path to native code.
 */
package com.zenvibex.disambigtools;

public class IcuData {
  public static void setIcuDataDir(String dataDirPath) {
    DisambigToolsJNI.setIcuDataDir(dataDirPath);
  }

}
