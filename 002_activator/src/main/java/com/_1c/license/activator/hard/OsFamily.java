/*
 * Operating system families the activator handles; OsFamilyInfo yields one of them.
 */
package com._1c.license.activator.hard;

public enum OsFamily {
	/** Windows */
	WINDOWS,
	/** Linux */
	LINUX
}
