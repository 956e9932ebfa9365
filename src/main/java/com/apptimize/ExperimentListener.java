/*
 * Callbacks for being enrolled in an experiment and for leaving it with a reason.
 */
package com.apptimize;

public interface ExperimentListener {
  void onEnrolled(Action experiment);

  void onUnenrolledWithReason(Action experiment, Apptimize.UnenrollmentReason reason);
}
