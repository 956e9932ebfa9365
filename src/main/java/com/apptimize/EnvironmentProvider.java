/*
 * One method, current(), is asked for the environment name at each use.
 */
package com.apptimize;

/**
 * Names the environment (the SDK run or mode) that a log line belongs to.
 */
interface EnvironmentProvider {
    String current();
}
