/*
 * Shows a list footer in one of four states: loading with a progress bar and message, a finished
 * message, a failure message with a refresh button, or a lone other button. Each show method sets
 * the visibility of all six child views, so one call fully replaces the previous state. Callers
 * attach click handling through the two button getters.
 */
package com.nordanor.libs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhengtong.app.R;

public class MyFootView extends RelativeLayout {
    private TextView tv_geting;
    private TextView tv_getFailure;
    private TextView tv_getOver;
    private Button btnRefresh = null;
    private Button btnOther = null;
    private ProgressBar progressBar;

    /**
     * setContentView must run before the findViewById calls, since the children exist only after
     * the layout has been added.
     */
    public MyFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setContentView(R.layout.footview_pg);
        System.err.println("MyFootView init");
        progressBar = (ProgressBar) findViewById(R.id.pb_wait);
        tv_geting = (TextView) findViewById(R.id.tv_geting);
        tv_getFailure = (TextView) findViewById(R.id.tv_failure);
        tv_getOver = (TextView) findViewById(R.id.tv_getover);

        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnOther = (Button) findViewById(R.id.btnOther);
    }

    public MyFootView(Context context) {
        this(context, null);
    }

    public Button getRefreshButton() {
        return btnRefresh;
    }

    public Button getOtherButton() {
        return btnOther;
    }

    /**
     * Also resets the loading message to a fixed string on each call.
     */
    public void showGetingProgress() {
        progressBar.setVisibility(View.VISIBLE);
        tv_geting.setVisibility(View.VISIBLE);
        tv_geting.setText("正在获取...");
        tv_getFailure.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        tv_getOver.setVisibility(View.GONE);
        btnOther.setVisibility(View.GONE);

    }

    public void showGetOverText(String result) {
        progressBar.setVisibility(View.GONE);
        tv_geting.setVisibility(View.GONE);
        tv_getFailure.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        tv_getOver.setVisibility(View.VISIBLE);
        tv_getOver.setText(result);
        btnOther.setVisibility(View.GONE);
    }

    /**
     * result becomes the failure message shown along with the refresh button.
     */
    public void showRefreshButton(String result) {
        progressBar.setVisibility(View.GONE);
        tv_getFailure.setVisibility(View.VISIBLE);
        tv_getFailure.setText(result);
        btnRefresh.setVisibility(View.VISIBLE);
        tv_getOver.setVisibility(View.GONE);
        tv_geting.setVisibility(View.GONE);
        btnOther.setVisibility(View.GONE);
    }

    public void showOtherButton() {
        progressBar.setVisibility(View.GONE);
        tv_getFailure.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
        tv_getOver.setVisibility(View.GONE);
        tv_geting.setVisibility(View.GONE);
        btnOther.setVisibility(View.VISIBLE);
    }

    /**
     * Inflating with a null parent does not apply the root's layout attributes, so the view gets
     * explicit fill-parent parameters before it is added. Each call adds another child.
     */
    public void setContentView(int rId) {
        View v = LayoutInflater.from(getContext()).inflate(rId, null);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        v.setLayoutParams(lp);
        addView(v);

    }

    /**
     * Only the three message views change, and their shadow radius is set to zero; the progress
     * bar and buttons keep their styles.
     */
    public void setColorWhite() {
        tv_geting.setTextColor(Color.WHITE);
        tv_geting.setShadowLayer(0, 0, 0, Color.BLACK);
        tv_getOver.setTextColor(Color.WHITE);
        tv_getOver.setShadowLayer(0, 0, 0, Color.BLACK);
        tv_getFailure.setTextColor(Color.WHITE);
        tv_getFailure.setShadowLayer(0, 0, 0, Color.BLACK);
    }
}
