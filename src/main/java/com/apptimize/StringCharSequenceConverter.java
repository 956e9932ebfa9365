/*
 * Maps a String to a CharSequence by passing it through unchanged, and maps back by calling
 * toString, with null becoming an empty string.
 */
package com.apptimize;

public class StringCharSequenceConverter
    implements BidirectionalConverter<String, CharSequence> {
  @Override
  public CharSequence toTarget(String value) {
    return value;
  }

  @Override
  public String toSource(CharSequence charSequence) {
    if (charSequence==null) return "";
    return charSequence.toString();
  }

  @Override
  public Class<String> getSourceClass() {
    return String.class;
  }

  @Override
  public Class<CharSequence> getTargetClass() {
    return CharSequence.class;
  }
}
