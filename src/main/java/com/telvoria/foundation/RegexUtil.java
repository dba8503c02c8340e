/*
 * An empty class: it declares no fields or methods.
 */
package com.telvoria.foundation;

public class RegexUtil {
}
