package com.apptimize;

class ForwardingListener implements UnenrollmentListener {

    final ExperimentManager2 outer;

    ForwardingListener(ExperimentManager2 outer) {
        this.outer = outer;
    }

    @Override
    public void onUnenrolled(Action action) {
        outer.notifyUnenrolled(action);
    }

    @Override
    public void onUnenrolledWithReason(Action action, Apptimize.UnenrollmentReason reason) {
        outer.notifyUnenrolled(action, reason);
    }
}
