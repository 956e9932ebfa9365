package com.apptimize;

public interface ExperimentListener {
  void onUnenrolled(Action experiment);

  void onUnenrolledWithReason(Action experiment, Apptimize.UnenrollmentReason reason);
}
