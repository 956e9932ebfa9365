package com.apptimize;

final class LongParser implements StringParser<Long> {

  @Override
  public Long parse(String rawValue) {
    return Long.valueOf(rawValue);
  }
}
