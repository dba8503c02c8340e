/*
 * Holds the ad-type code passed from ToastAdListener to AdDisplayActivity's callbacks.
 */
package com.telvoria.activity;

public class UAdsUtil {
	public static final int AdmobType=1;//admob.com
}
