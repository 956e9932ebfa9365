/*
 * Holds one process-wide rollout state and chooses it in initialize. The choice draws on a state
 * cached in a file, the toggleable's active and paused flags, and a fraction hashed from the app
 * key's UUID. loadState must fill cachedState before the decision runs, and isInRollout reads that
 * cachedState. The static getters only report the chosen state, which stays NONE until initialize
 * runs.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class SdkState {
    private static final String strings[];
    private static final String tag;
    /**
     * The state reported by the getters; it is NONE from class load and DEFAULT from the start of
     * initialize.
     */
    private static RolloutState state;
    /**
     * The state read back from the file, or NONE when the file is missing, cannot be parsed or
     * matches no state.
     */
    private static RolloutState cachedState;

    public static void initialize(Context context, String appKey, Toggleable toggleable) {
        boolean flowFlag = Apptimize.flowFlag;
        // Set before the app key is parsed, so an invalid key returns below with DEFAULT and logs
        // nothing.
        SdkState.state = RolloutState.DEFAULT;
        SdkState.loadState(context);
        UUID uuid;
        try {
            uuid = UUID.fromString(appKey);
        }
        catch (Exception exception) {
            return;
        }

        decide:
        {
            // For an active toggleable, a cached state wins; otherwise paused gives ACTIVE and
            // anything else gives DEFAULT. With flowFlag false, the first assignment ends the
            // block.
            if (toggleable.isActive()) {
                if (SdkState.cachedState != RolloutState.NONE) {
                    SdkState.state = SdkState.cachedState;
                    if (!flowFlag)
                        break decide;
                }

                if (toggleable.isPaused()) {
                    SdkState.state = RolloutState.ACTIVE;
                    if (!flowFlag)
                        break decide;
                }

                SdkState.state = RolloutState.DEFAULT;
                if (!flowFlag)
                    break decide;
            }

            // If the toggleable is not active, a cached state is used directly and no rollout
            // check is made.
            if (SdkState.cachedState != RolloutState.NONE) {
                SdkState.state = SdkState.cachedState;
                if (!flowFlag)
                    break decide;
            }

            // A paused toggleable gets ACTIVE or INACTIVE from the ACTIVE rollout. An ACTIVE
            // result is raised to PARTIAL when it also falls in the PARTIAL rollout, and the two
            // breaks below apply whatever flowFlag is.
            if (toggleable.isPaused()) {
                if (SdkState.isInRollout(uuid, RolloutState.ACTIVE))
                    SdkState.state = RolloutState.ACTIVE;
                else
                    SdkState.state = RolloutState.INACTIVE;

                if (SdkState.state != RolloutState.ACTIVE)
                    break decide;
                if (!SdkState.isInRollout(uuid, RolloutState.PARTIAL))
                    break decide;

                SdkState.state = RolloutState.PARTIAL;
                if (!flowFlag)
                    break decide;
            }

            // LIMITED is tested before PARTIAL; when neither rollout matches, the state stays
            // DEFAULT.
            if (SdkState.isInRollout(uuid, RolloutState.LIMITED)) {
                SdkState.state = RolloutState.LIMITED;
                if (!flowFlag)
                    break decide;
            }

            if (SdkState.isInRollout(uuid, RolloutState.PARTIAL))
                SdkState.state = RolloutState.PARTIAL;
        }

        Log.debug(SdkState.tag, strings[4] + SdkState.state.getValue());
    }

    public static int getStateValue() {
        return SdkState.state.getValue();
    }

    public static boolean isActive() {
        // PARTIAL counts as active too, so isActive and isPartial can both be true.
        return SdkState.state == RolloutState.ACTIVE || SdkState.state == RolloutState.PARTIAL;
    }

    public static boolean isLimited() {
        return SdkState.state == RolloutState.LIMITED;
    }

    public static boolean isPartial() {
        return SdkState.state == RolloutState.PARTIAL;
    }

    private static boolean isInRollout(UUID uuid, RolloutState state) {
        // A cached state equal to the one asked about counts as in the rollout whatever the hash
        // says.
        boolean inRollout = SdkState.cachedState == state;
        if (!inRollout) {
            // Masks the low 28 bits (268435455 is 2^28 - 1), so the int cast cannot overflow and
            // the fraction lies in [0, 1]. For example, 134217728 gives about 0.5, which is inside
            // a rollout whose fraction is above 0.5.
            double fraction = (double) ((int) (uuid.getLeastSignificantBits() & 268435455L));
            fraction /= 268435455.0;
            inRollout = fraction < state.getFraction();
        }

        if (inRollout)
            return true;

        return false;
    }

    private static void loadState(Context context) {
        boolean flowFlag = Apptimize.flowFlag;
        SdkState.cachedState = RolloutState.NONE;
        // Starts from NONE's value, so a missing file or a parse failure ends up matching NONE.
        long storedValue = SdkState.cachedState.getValue();
        File file = new File(strings[0], strings[1]);
        String contents = FileUtils.readFile(file);
        if (contents != null) {
            try {
                // On a parse failure, the raw contents are logged and NONE's value is kept.
                storedValue = Long.parseLong(contents);
            }
            catch (Exception exception) {
                Log.warn(SdkState.tag, strings[3] + contents, exception);
            }
        }

        RolloutState[] states = RolloutState.values();
        int count = states.length;
        int index = 0;
        while (index < count) {
            RolloutState state = states[index];
            // An unmatched stored value leaves cachedState as NONE; with flowFlag false, the scan
            // stops at the first match.
            if (state.getValue() == storedValue) {
                SdkState.cachedState = state;
                if (!flowFlag)
                    break;
            }

            ++index;
            if (flowFlag)
                break;
        }

        // Logged only when a file was actually read.
        if (contents != null)
            Log.debug(SdkState.tag, strings[2] + SdkState.cachedState.getValue());
    }

    // Decodes the obfuscated string table and sets the initial states.
    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // Each char is XORed with a key picked by position mod 5, so position 4 uses 37.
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
        // Both start as NONE, so the getters report NONE until initialize runs.
        SdkState.state = RolloutState.NONE;
        SdkState.cachedState = RolloutState.NONE;
    }
}
