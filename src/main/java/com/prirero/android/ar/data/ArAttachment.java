/*
 * Pairs an attachment name with an InputStream of its content, both fixed at construction and read
 * through getters.
 */
package com.prirero.android.ar.data;

import java.io.InputStream;

public class ArAttachment {

  private String name;
  private InputStream content;

  public ArAttachment(String name, InputStream content) {
    this.name = name;
    this.content = content;
  }

  public InputStream getContent() {
    return content;
  }

  public String getName() {
    return name;
  }
}
