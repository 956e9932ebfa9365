/*
 * Reports one experiment run to a listener, passing the experiment's name, its variant name and
 * whether this is the first run.
 */
package com.apptimize;

class ExperimentRunRunnable extends BaseRunnable {

    final ExperimentManager manager;
    final Apptimize.OnExperimentRunListener listener;
    final Action experiment;
    final boolean firstRun;

    ExperimentRunRunnable(final ExperimentManager manager, final Apptimize.OnExperimentRunListener listener,
                          final Action experiment, final boolean firstRun) {
        this.manager = manager;
        this.listener = listener;
        this.experiment = experiment;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // Name and variant are read from the experiment when the task runs, not when it is built.
        listener.onExperimentRun(experiment.getName(), experiment.getVariantName(), firstRun);
    }
}
