/*
 * Collects a machine's hardware resources in insertion order and compares two collections
 * regardless of that order.
 */
package com._1c.license.activator.hard;

import java.util.LinkedList;
import java.util.List;

/**
 * Свойства сохраненные свойства компьютера
 * 
 */
public class ComputerInfo {

	private List<CompResource> resources;

	public ComputerInfo() {
		this.resources = new LinkedList<>();
	}

	public List<CompResource> getResources() {
		return resources;
	}

	public void addResource(CompResource resource) {
		resources.add(resource);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (CompResource r : resources) {
			sb.append(r.getName() + " : " + r.getValue());
			sb.append(System.lineSeparator());
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		// Starts at 1 and adds each element's hash, so the result does not depend on order,
		// matching equals; e.g. hashes 5 and 7 give 13 in either order.
		int result = 1;
		if (resources == null) {
			return 0;
		}

		for (CompResource resourse : resources) {
			result = result + ((resourse == null) ? 0 : resourse.hashCode());
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ComputerInfo other = (ComputerInfo) obj;

		// Only size and membership are checked, so duplicate counts are ignored: [a, a, b] equals
		// [a, b, b].
		if (resources.size() != other.resources.size()) {
			return false;
		}

		for (CompResource resource : resources) {
			if (!other.resources.contains(resource)) {
				return false;
			}
		}
		return true;
	}

}
