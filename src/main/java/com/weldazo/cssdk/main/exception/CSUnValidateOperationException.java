package com.weldazo.cssdk.main.exception;

public class CSUnValidateOperationException extends CSException {
	public CSUnValidateOperationException(String message) {
		super(message);
	}
}
