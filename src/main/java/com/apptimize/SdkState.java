package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SdkState {
    private static final String strings[];
    private static final String tag;
    private static RolloutState state;
    private static RolloutState cachedState;

    public static void initialize(Context context, String string, Toggleable toggleable) {
        boolean b0 = Apptimize.flowFlag;
        SdkState.state = RolloutState.DEFAULT;
        SdkState.loadState(context);
        UUID uUID;
        try {
            uUID = UUID.fromString(string);
        }
        catch (Exception exception) {
            return;
        }

        decide:
        {
            if (toggleable.isActive()) {
                if (SdkState.cachedState != RolloutState.NONE) {
                    SdkState.state = SdkState.cachedState;
                    if (!b0)
                        break decide;
                }

                if (toggleable.isPaused()) {
                    SdkState.state = RolloutState.ACTIVE;
                    if (!b0)
                        break decide;
                }

                SdkState.state = RolloutState.DEFAULT;
                if (!b0)
                    break decide;
            }

            if (SdkState.cachedState != RolloutState.NONE) {
                SdkState.state = SdkState.cachedState;
                if (!b0)
                    break decide;
            }

            if (toggleable.isPaused()) {
                if (SdkState.isInRollout(uUID, RolloutState.ACTIVE))
                    SdkState.state = RolloutState.ACTIVE;
                else
                    SdkState.state = RolloutState.INACTIVE;

                if (SdkState.state != RolloutState.ACTIVE)
                    break decide;
                if (!SdkState.isInRollout(uUID, RolloutState.PARTIAL))
                    break decide;

                SdkState.state = RolloutState.PARTIAL;
                if (!b0)
                    break decide;
            }

            if (SdkState.isInRollout(uUID, RolloutState.LIMITED)) {
                SdkState.state = RolloutState.LIMITED;
                if (!b0)
                    break decide;
            }

            if (SdkState.isInRollout(uUID, RolloutState.PARTIAL))
                SdkState.state = RolloutState.PARTIAL;
        }

        Log.debug(SdkState.tag, strings[4] + SdkState.state.getValue());
    }

    public static int getStateValue() {
        return SdkState.state.getValue();
    }

    public static boolean isActive() {
        return SdkState.state == RolloutState.ACTIVE || SdkState.state == RolloutState.PARTIAL;
    }

    public static boolean isLimited() {
        return SdkState.state == RolloutState.LIMITED;
    }

    public static boolean isPartial() {
        return SdkState.state == RolloutState.PARTIAL;
    }

    private static boolean isInRollout(UUID uUID, RolloutState state) {
        boolean b0 = SdkState.cachedState == state;
        if (!b0) {
            double d = (double) ((int) (uUID.getLeastSignificantBits() & 268435455L));
            d /= 268435455.0;
            b0 = d < state.getFraction();
        }

        if (b0)
            return true;

        return false;
    }

    private static void loadState(Context context) {
        boolean b0 = Apptimize.flowFlag;
        SdkState.cachedState = RolloutState.NONE;
        long j = SdkState.cachedState.getValue();
        File file = new File(strings[0], strings[1]);
        String string = FileUtils.readFile(file);
        if (string != null) {
            try {
                j = Long.parseLong(string);
            }
            catch (Exception exception) {
                Log.warn(SdkState.tag, strings[3] + string, exception);
            }
        }

        RolloutState[] state0 = RolloutState.values();
        int i0 = state0.length;
        int i1 = 0;
        while (i1 < i0) {
            RolloutState state = state0[i1];
            if (state.getValue() == j) {
                SdkState.cachedState = state;
                if (!b0)
                    break;
            }

            ++i1;
            if (b0)
                break;
        }

        if (string != null)
            Log.debug(SdkState.tag, strings[2] + SdkState.cachedState.getValue());
    }

    // Decodes the obfuscated string table and sets the initial states.
    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        tag = SdkState.class.getSimpleName();
        SdkState.state = RolloutState.NONE;
        SdkState.cachedState = RolloutState.NONE;
    }
}
