package com.weldazo.cssdk.main.exception;

public class CSException extends Exception {
	public CSException(String message) {
		super(message);
	}
}
