package com.apptimize;

public interface ExperimentListener {
  void onUnenrolled(Experiment experiment);

  void onUnenrolledWithReason(Experiment experiment, Apptimize.UnenrollmentReason reason);
}
