/*
 * Parses a decimal string into a Long; null or non-numeric input throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements TypeAdapter<Long> {

  @Override
  public Long decode(String rawValue) {
    return Long.valueOf(rawValue);
  }
}
