package com.apptimize;

public class StringCharSequenceConverter
    implements BidirectionalConverter<String, CharSequence> {
  @Override
  public CharSequence encode(String value) {
    return value;
  }

  @Override
  public String decode(CharSequence charSequence) {
    if (charSequence==null) return "";
    return charSequence.toString();
  }

  @Override
  public Class<String> getSourceType() {
    return String.class;
  }

  @Override
  public Class<CharSequence> getTargetType() {
    return CharSequence.class;
  }
}
