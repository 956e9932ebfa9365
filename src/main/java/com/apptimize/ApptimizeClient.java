/*
 * Holds the shared services every SDK part is given: the event hub, the user settings, the binding
 * registry, a clock, and two worker threads wrapped by a dispatcher. The hub, settings and
 * registry come in through the constructor, while the clock and workers are built with the object.
 * The getters return these same instances every time.
 */
package com.apptimize;

/**
 * The SDK context that every part is given: the report hub, the switches, the clock, the threads and the
 * cross-process binding registry.
 */
public final class ApptimizeClient {
    static boolean controlFlag;

    private final EventHub eventHub;
    private final UserConfig settings;
    private final BindingRegistry bindingRegistry;
    private final Clock clock = new Clock();
    private final Worker worker = new Worker("sdk-worker");
    private final Worker reportWorker = new Worker("sdk-reports");
    /**
     * The dispatcher is built from the two workers declared above. Field initializers run in
     * declaration order, so both workers exist when it is created.
     */
    private final Dispatcher dispatcher = new Dispatcher(worker, reportWorker);

    ApptimizeClient(EventHub eventHub, UserConfig settings, BindingRegistry bindingRegistry) {
        this.eventHub = eventHub;
        this.settings = settings;
        this.bindingRegistry = bindingRegistry;
    }

    BindingRegistry getBindingRegistry() {
        return bindingRegistry;
    }

    /** where the SDK reports diagnostics about itself */
    EventHub getErrorReporter() {
        return eventHub;
    }

    UserConfig getSettings() {
        return settings;
    }

    /** runs the listener whenever the settings change */
    void addListener(BaseRunnable listener) {
        settings.addListener(listener);
    }

    Clock getClock() {
        return clock;
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    /** the SDK thread (the BACKGROUND queue of the dispatcher) and its storage */
    Worker getWorker() {
        return worker;
    }

    /** the thread of the ERROR_REPORTING queue */
    Worker getReportWorker() {
        return reportWorker;
    }

    /** makes runners that schedule their callback on the SDK thread */
    Worker getSchedulerFactory() {
        // Returns the same worker object as getWorker.
        return worker;
    }
}
