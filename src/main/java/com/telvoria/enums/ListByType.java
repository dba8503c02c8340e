/*
 * Ordering choices for a file listing: name, size, modified date, and ListType.
 */
package com.telvoria.enums;

public enum ListByType
{
	ListByName,
	ListBySize,
	ListByModifiedDate,
	ListType
}
