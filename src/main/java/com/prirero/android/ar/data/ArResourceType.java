/*
 * Maps file-extension strings to kinds of AR resource.
 */
package com.prirero.android.ar.data;

public enum ArResourceType {

  IMAGE("png"),
  EVVIVO_WTC("wtc"),
  EVVIVO_INDEX_HTML("html"),
  EVVIVO_JS("js"),
  UNKNOWN("unknown");

  private String type;

  ArResourceType(String type) {
    this.type = type;
  }

  /**
   * The match is exact and case-sensitive, so "PNG" or null gives UNKNOWN. The literal "unknown"
   * maps to UNKNOWN too.
   */
  public static ArResourceType fromString(String type) {
    for(ArResourceType arResourceType : values())
      if(arResourceType.type.equals(type))
        return arResourceType;
    return UNKNOWN;
  }
}
