/*
 * Holds the added and removed lists produced by CompareProps.getDiff, keeping and returning the
 * given list objects without copying.
 */
package com._1c.license.activator.hard;

import java.util.List;

/**
 * Свойства для сравнения
 * 
 */
public class ComparedComputerInfo {
	private final List<CompResource> added;
	private final List<CompResource> removed;

	public ComparedComputerInfo(List<CompResource> added, List<CompResource> removed) {
		this.added = added;
		this.removed = removed;
	}

	public List<CompResource> getAdded() {
		return added;
	}

	public List<CompResource> getRemoved() {
		return removed;
	}

	@Override
	public String toString() {
		return "ComparedComputerInfo [added=" + added + ", removed=" + removed + "]";
	}
}
