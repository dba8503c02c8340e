/*
 * One no-argument callback, cancelOpertion, for implementers to define.
 */
package com.telvoria.interfaces;

public interface IOpertion {

	void cancelOpertion();
}
