/*
 * Plain holder for one brand's fields, each starting as an empty string.
 */
package com.nordanor.app.model.vehicletype;

public class Brand {
	public String iD = "";
	public String eName ="";
	public String firstLetter = "";
	public String pk = "";
	public String image = "";
	public String name = "";
}
