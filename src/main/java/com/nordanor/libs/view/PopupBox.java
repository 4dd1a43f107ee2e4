/*
 * Shows the popupbox layout as a dialog and keeps its ListView in a private field; there are no
 * other members.
 */
package com.nordanor.libs.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.zhengtong.app.R;

public class PopupBox extends Dialog {
    private ListView list;

    public PopupBox(Context context) {
        super(context);

        this.setContentView(R.layout.popupbox);
        
        list =(ListView)findViewById(R.id.popup_list);

    }

}
