/*
 * Callback that a chooser dialog uses to hand back the picked label and value.
 */
package com.nordanor.app.ui.uview;

public interface GetTextViewListener {
	 
    /**
     * 给调用Dialog的 Activity 的TextView赋值
     * @param text
     * @param value
     */
    public void setTextView(String text, String value);
}
