/*
 * Subclasses decide how each enter or leave event reaches its receivers.
 */
package com.apptimize;

/**
 * Delivers a walk event (a node entered or left) to its receivers.
 */
abstract class EventSourceBase {
    public abstract void dispatch(EventPayloadHolder payload);
}
