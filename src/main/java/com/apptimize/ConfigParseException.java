package com.apptimize;

/**
 * Exception class for when we fail to parse the configuration
 */
public class ConfigParseException extends Exception {

	private static final long serialVersionUID = -2067110583615592536L;

	public ConfigParseException(String message) {
		super(message);
	}
}
