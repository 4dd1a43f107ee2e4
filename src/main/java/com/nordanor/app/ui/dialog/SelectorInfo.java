/*
 * Holds one choice: value is the shown text, key goes with it.
 */
package com.nordanor.app.ui.dialog;

public class SelectorInfo {
	public String key;
	public String value;
}
