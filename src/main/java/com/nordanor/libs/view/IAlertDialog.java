/*
 * Shows a centred, zoom-animated dialog with a title, a message, OK, cancel and custom buttons,
 * and a container for extra views. Each text setter hides its part when given null or an empty
 * string and shows it otherwise; most return the dialog so calls can be chained. The view fields
 * are bound only in the single-argument constructor, which the six-argument one chains to. The
 * other two constructors leave them null, so the setters need one of the first pair.
 */
package com.nordanor.libs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhengtong.app.R;

public class IAlertDialog extends Dialog {
    private RelativeLayout container;
    private MyEditText et_input;
    private TextView txt_title;
    private TextView txt_content;
    private Button btn_ok;
    private Button btn_cancel;
    private Button custom;

    public IAlertDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public IAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Binds the views after setting alert_dialog as content, and gives the cancel button a default
     * listener that dismisses the dialog.
     */
    public IAlertDialog(Context context) {
        super(context, R.style.ThemeTranslucentDialog);
        this.setContentView(R.layout.alert_dialog);
        Window w = getWindow();
        WindowManager.LayoutParams wl = w.getAttributes();
        // The window attributes are read, changed and written back so the dialog sits in the
        // centre of the screen.
        wl.gravity = Gravity.CENTER;
        w.setAttributes(wl);
        w.setWindowAnimations(R.style.AlertDialogAnimationZoom);
        container = (RelativeLayout) findViewById(R.id.linearLayout3);

        txt_title = (TextView) this.findViewById(R.id.alert_dialog_title);
        txt_content = (TextView) this.findViewById(R.id.alert_dialog_content);
        btn_ok = (Button) this.findViewById(R.id.alert_dialog_OkBtn);
        btn_cancel = (Button) this.findViewById(R.id.alert_dialog_CancelBtn);
        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                IAlertDialog.this.dismiss();
            }
        });
        custom = (Button) this.findViewById(R.id.alert_dialog_CustomBtn);
    }

    /**
     * The caller's parameters position v inside the RelativeLayout container; each call adds
     * another view.
     */
    public void addCustomContent(View v, RelativeLayout.LayoutParams lp) {
        container.addView(v, lp);
    }

    public Button getNavOkButton() {
        return btn_ok;
    }

    public Button getNavCancleButton() {
        return btn_cancel;
    }

    public IAlertDialog setTitle(String title) {
        if (title == null || title.equals(""))
            txt_title.setVisibility(View.GONE);
        else {
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(title);
        }
        return this;
    }

    public IAlertDialog setContent(String content) {
        if (content == null || "".equals(content)) {
            txt_content.setVisibility(View.GONE);
        } else {
            txt_content.setVisibility(View.VISIBLE);
            txt_content.setText(content);
        }
        return this;
    }

    public IAlertDialog setOkButtonText(String oktext) {
        if (oktext == null || oktext.equals(""))
            btn_ok.setVisibility(View.GONE);
        else {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setText(oktext);
        }
        return this;
    }

    public IAlertDialog setCancleButtonText(String cancletext) {
        if (cancletext == null || cancletext.equals(""))
            btn_cancel.setVisibility(View.GONE);
        else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(cancletext);
        }

        return this;
    }

    /**
     * Replaces any earlier OK listener; the dialog is not dismissed unless the new listener does
     * it.
     */
    public IAlertDialog setOkListener(View.OnClickListener listener) {
        btn_ok.setOnClickListener(listener);
        return this;
    }

    /**
     * Replaces the default listener set in the constructor, so a cancel click no longer dismisses
     * the dialog unless the new listener calls dismiss.
     */
    public IAlertDialog setCancleListener(View.OnClickListener listener) {
        btn_cancel.setOnClickListener(listener);
        return this;
    }

    /**
     * Builds the dialog in one step. A null or empty okText, customText or cancelText hides that
     * button, so passing only okText gives a one-button dialog.
     */
    public IAlertDialog(Context context, String title, String content,
            String okText, String customText, String cancelText) {
        this(context);
        this.setTitle(title);
        // A null message hides the content view; an empty one is hidden by setContent instead.
        if (content == null) {
            txt_content.setVisibility(View.GONE);
            if (et_input != null) {
                et_input.setVisibility(View.GONE);
            }
        } else
            this.setContent(content);
        this.setOkButtonText(okText);
        setCustomButtonText(customText);
        setCancelText(cancelText);

    }

    public void setCustomButtonText(String text) {
        if (text == null || text.equals(""))
            custom.setVisibility(View.GONE);
        else {
            custom.setVisibility(View.VISIBLE);
            custom.setText(text);
        }

    }

    /**
     * Same effect as setCancleButtonText, but returns nothing.
     */
    public void setCancelText(String cancelText) {
        if (cancelText == null || cancelText.equals(""))
            btn_cancel.setVisibility(View.GONE);
        else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(cancelText);
        }

    }

    /**
     * Same as setCancleListener: it replaces the default dismiss listener.
     */
    public void setCancelListener(View.OnClickListener listener) {
        btn_cancel.setOnClickListener(listener);
    }

}
