package com.weldazo.cssdk.main.exception;

public class CSInitialException extends CSException {
	public CSInitialException(String message) {
		super(message);
	}
}
