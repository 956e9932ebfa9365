/*
 * A Variable whose kind is winner; name, type, value and the default flag are stored by Variable
 * as for any other variable.
 */
package com.apptimize;

/**
 * A variable value of a winner page (a test's winning variant rolled out to everyone).
 */
public class WinnerVariable extends Variable {
    static final String KIND_WINNER = "winner";

    WinnerVariable(String name, String type, Object value, boolean usesDefault) {
        super(name, type, value, usesDefault);
    }

    @Override
    String getKind() {
        return KIND_WINNER;
    }
}
