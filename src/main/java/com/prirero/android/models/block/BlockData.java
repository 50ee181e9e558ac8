/*
 * Jackson model for a block's payload: content of type C and an optional raw "theme" node, with
 * actions supplied by subclasses. Automatic field and getter detection is switched off, so only
 * the annotated properties map to JSON. Equality and hashing use content alone, so payloads that
 * differ only in theme or actions compare equal.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.utils.Objects;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class BlockData<C extends BlockContent, A>
    implements Serializable {

  private static final long serialVersionUID = 5324531624950081221L;

  @JsonProperty("theme")
  JsonNode blockTheme;

  @JsonProperty("content")
  protected C content;

  public abstract A getActions();

  @Override
  public boolean equals(Object o) {
    // Any BlockData subclass is accepted, so different subclasses with equal content are equal.
    if (!(o instanceof BlockData)) {
      return false;
    }
    final BlockData<?, ?> object = ((BlockData<?, ?>) o);
    return Objects.equal(this.getContent(), object.getContent());
  }

  public JsonNode getBlockTheme() {
    return blockTheme;
  }

  public C getContent() {
    return content;
  }

  @Override
  public int hashCode() {
    return content == null ? 0 : content.hashCode();
  }

  void setContent(C someData) {
    content = someData;
  }

  @Override
  public String toString() {
    return "BlockData{"
        + "content="
        + content
        + ", blockTheme="
        + blockTheme
        + '}';
  }
}
