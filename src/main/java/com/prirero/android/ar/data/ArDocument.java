/*
 * Adds to PrireRoDocument the map that Jackson binds from the JSON "_attachments" property,
 * readable through a getter only.
 */
package com.prirero.android.ar.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.Map;

public class ArDocument extends PrireRoDocument {

  @JsonProperty("_attachments")
  private Map<String, Object> attachmentsMetadata;

  public Map<String, Object> getAttachmentsMetadata() {
    return attachmentsMetadata;
  }
}
