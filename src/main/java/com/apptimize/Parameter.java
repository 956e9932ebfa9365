package com.apptimize;

/**
 * A parameter of a {@link ParameterSet}; nothing in the SDK reads or writes its value yet.
 */
public class Parameter<T> {
}
