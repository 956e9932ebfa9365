package com.apptimize;

class ForwardingListener implements ExperimentListener {

    final ExperimentManager outer;

    ForwardingListener(ExperimentManager outer) {
        this.outer = outer;
    }

    @Override
    public void onEnrolled(Action action) {
        outer.notifyEnrolled(action);
    }

    @Override
    public void onUnenrolledWithReason(Action action, Apptimize.UnenrollmentReason reason) {
        outer.notifyUnenrolled(action, reason);
    }
}
