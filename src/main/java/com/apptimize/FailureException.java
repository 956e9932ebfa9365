package com.apptimize;

/**
 * Exception carrying the failure handler it was raised for.
 */
/* package */ class FailureException extends Exception {
  FailureException(ExperimentFailureHandler handler) {
    this.handler = handler;
  }

  final ExperimentFailureHandler handler;
}
