/*
 * Exposes a targeted node's two condition lists separately, so evaluators can apply the audience
 * and override rules.
 */
package com.apptimize;

import java.util.List;

/**
 * A node that carries targeting: all of its audience conditions must match, unless one of its override
 * (variant) conditions matches.
 */
public interface EventSource {
    List<Condition> getAudienceConditions();

    List<Condition> getVariantConditions();
}
