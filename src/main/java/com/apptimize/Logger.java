package com.apptimize;

import android.util.Printer;

/**
 * Logging facility that hands formatted messages to its sink.
 */
public class Logger
{
    static final String TAG = Logger.class.getSimpleName();
    private static final String category;
    static {
        category = decode("");
    }

    // Decodes a string kept XOR-masked with a five-step key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // a string of at most one char is run through the key once
        boolean first = chars.length == 1;
        while (first || index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            first = false;
        }
        return new String(chars).intern();
    }

  private EnvironmentProvider environment;
  private Printer sink;

  /* package */
  Logger(EnvironmentProvider environment, Printer sink) {
    this.environment = environment;
    this.sink = sink;
  }

  /**
   * Logs a message built from a format and its arguments.
   *
   * @param format the message format.
   * @param args   the arguments for the format.
   */
  public void log(String format, Object... args) {
    sink.println(category + " " + environment.current() + " " + String.format(format, args));
  }
}
