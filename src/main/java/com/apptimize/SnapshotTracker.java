/*
 * Records the update id and chunk position of the last applyChunk call; the chunk lists themselves
 * are not read.
 */
package com.apptimize;

import java.util.List;

/**
 * Tracks the update whose chunks are being applied to an UpdateSnapshot: its id and the last chunk applied.
 */
class SnapshotTracker {
    static boolean flowFlag;

    /**
     * Both start at -1, so accepts is false for every version until a chunk is applied. For
     * example, after applyChunk(..., 0, 7), accepts(7) is true and accepts(8) is false.
     */
    private int updateId = -1;
    private int position = -1;

    static SnapshotTracker newInstance() {
        return new SnapshotTracker();
    }

    void applyChunk(List<ValueMap> fullOriginUpdate, List<Variant> fullTransformedUpdate, int pos, int updateId) {
        this.updateId = updateId;
        this.position = pos;
    }

    /**
     * @return whether chunks of update {@code version} have been applied
     */
    boolean accepts(int version) {
        return version == this.updateId && this.position >= 0;
    }
}
