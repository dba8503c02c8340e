/*
 * Holds a file's name, a shortened display name and its size, and sorts by name without regard to
 * case.
 */
package com.telvoria.net;

public class HTTPFileEntity implements Comparable<HTTPFileEntity> {
	public String name;
	public String normalizedFileName;
	public String extension;
	
	public long size;

	public HTTPFileEntity() {}
	
	@Override
	public int compareTo(HTTPFileEntity another) {
		// Names differing only in case compare equal; a null name on either side throws.
		return getName().compareToIgnoreCase(another.getName());
	}

	public String getName() {
		return name;
	}

	public String getNormalizedFileName() {
		return normalizedFileName;
	}

	public long getSize() {
		return size;
	}

	public void setName(String name) {
		this.name = name;
		// normalizedFileName is only refreshed here, so writing the public name field directly
		// leaves it stale.
		setNormalizedFileName();
	}

	/**
	 * Names over 60 characters are cut to 60 and given "...", so a 75-character name becomes 63
	 * characters.
	 */
	protected void setNormalizedFileName() {
		final int maxLength = 60;
		
		if (name.length() <= maxLength) {
			normalizedFileName = name;
		} else {
			normalizedFileName = name.substring(0, maxLength) + "...";
		}
	}

	public void setSize(long size) {
		this.size = size;
	}
}
