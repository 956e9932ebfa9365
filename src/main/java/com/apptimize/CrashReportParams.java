/*
 * A map of crash report parameters that also keeps the watchdog, code and stack trace as fields.
 * The constructor stores the code and stack trace under two keys from the keys table, so the map
 * matches those fields at creation. The watchdog is held only as a field.
 */
package com.apptimize;

import java.util.HashMap;

class CrashReportParams extends HashMap<String,Object> {
   private static final String[] keys = {decode(""), decode("")};

  final WatchdogThread watchdog;
  final String code;
  final String stackTrace;

  CrashReportParams(WatchdogThread watchdog, String code, String stackTrace) {
    this.watchdog = watchdog;
    this.code = code;
    this.stackTrace = stackTrace;
    put(keys[0], code);
    put(keys[1], stackTrace);
  }

  // Undoes the XOR obfuscation of a string constant
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Uses the same five-position cycle as the other decode methods, with its own constants;
      // positions 3 and 4 both use 79.
      switch (i % 5) {
        case 0:
          key = 7;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 89;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 79;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
