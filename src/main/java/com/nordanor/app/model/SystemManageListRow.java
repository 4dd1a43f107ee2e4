/*
 * Bundles a name, a tag and an image id for one list row; the constructor sets all three.
 */
package com.nordanor.app.model;

public class SystemManageListRow {

	public String name;
	public String tag;
	public int imageId;

	public SystemManageListRow(String name, String tag, int imageId) {
		this.name = name;
		this.tag = tag;
		this.imageId = imageId;
	}
}
