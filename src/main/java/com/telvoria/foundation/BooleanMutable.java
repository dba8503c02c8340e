package com.telvoria.foundation;

/**
 * A boolean that a method can set for its caller (an out-parameter).
 */
public class BooleanMutable {

	private boolean value;

	public BooleanMutable() {
		value = false;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
