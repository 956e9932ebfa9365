/*
 * Passes enrollment and unenrollment callbacks, unchanged, to the ExperimentManager given at
 * construction through its notifyEnrolled and notifyUnenrolled methods.
 */
package com.apptimize;

class ForwardingListener implements ExperimentListener {

    final ExperimentManager manager;

    ForwardingListener(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEnrolled(Action action) {
        manager.notifyEnrolled(action);
    }

    @Override
    public void onUnenrolledWithReason(Action action, Apptimize.UnenrollmentReason reason) {
        manager.notifyUnenrolled(action, reason);
    }
}
