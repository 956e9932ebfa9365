package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the variants of an update while its chunks are applied.
 */
class UpdateSnapshot {
    private static final String[] strings;

    static {
        // Decode the string table by XOR with a repeating five-value key.
        String[] encoded = {"", ""};
        int[] key = {73, 93, 53, 96, 110};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private SnapshotTracker tracker;

    public UpdateSnapshot(ValueMap valueMap) {
        source = valueMap;
        items = new ArrayList<>();
        tracker = SnapshotTracker.newInstance();
    }

    /**
     * creates a snapshot and applies the update to it from the first chunk
     * @param fullOriginUpdate complete origin update source
     * @param fullTransformedUpdate complete transforms
     * @param from source of the snapshot
     * @param updateId update id
     * @return the new snapshot
     */
    public static UpdateSnapshot create(List<ValueMap> fullOriginUpdate, List<Variant> fullTransformedUpdate, ValueMap from, int updateId) {
        UpdateSnapshot updateSnapshot = new UpdateSnapshot(from);
        updateSnapshot.advance(fullOriginUpdate, fullTransformedUpdate, 0, updateId);
        return updateSnapshot;
    }

    /***
     *
     * @param transformedUpdate update result
     * @param updateId update id
     */
    private void updateItems(List<Variant> transformedUpdate, int updateId) {
        boolean flag = SnapshotTracker.flowFlag;
        DebugLog.log(strings[1] + updateId);
        for (Variant variant : transformedUpdate) {
            DebugLog.log(strings[0] + variant.describe());
            if (flag) break;
        }
        if (version < updateId) {
            items = new ArrayList<Variant>(transformedUpdate);
            if (!flag) return;
        }
        items.addAll(transformedUpdate);
    }

    /**
     * advance update and apply received chunk to current snapshot
     * @param fullOriginUpdate complete origin update source
     * @param fullTransformedUpdate complete transforms
     * @param pos chunk position
     * @param updateId update id
     */
    public void advance(List<ValueMap> fullOriginUpdate, List<Variant> fullTransformedUpdate, int pos, int updateId) {
        // if complete (have all the chunks)
        if (pos == fullOriginUpdate.size()) {
            updateItems(fullTransformedUpdate, updateId);
            version = updateId;
            if (!SnapshotTracker.flowFlag) return;
        }
        tracker.applyChunk(fullOriginUpdate, fullTransformedUpdate, pos, updateId);
    }

    /**
     * changes update version to target for advancing
     * @param targetVersion snapshot version
     * @return accepted
     */
    public boolean applyVersion(int targetVersion) {
        boolean r = false;
        boolean flag = SnapshotTracker.flowFlag;
        if (targetVersion == version) {
            r = true;
            if (flag) BaseRunnable.flag = !BaseRunnable.flag;
        }
        if (!r || flag) {
            if (!items.isEmpty()) {
                items = new ArrayList<>();
            }
        }
        if (tracker.accepts(targetVersion) || r) {
            version = targetVersion;
            return true;
        }
        return false;
    }

    private ValueMap source;
    private int version;
    private List<Variant> items;
}
