/*
 * Shows a dialog-style activity whose title, detail text and optional button label come from
 * intent extras. The confirm button is the only way to close it: it returns RESULT_OK to the
 * caller and finishes. Outside touches and the back key are both ignored.
 */
package com.teltator.alarmclock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltator.alarmclock.R;

/**
 * 自定义的dialog
 */

public class MyDialogActivitySingle extends BaseActivitySimple {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dialog_single);
        // Touches outside the dialog area no longer finish the activity.
        setFinishOnTouchOutside(false);
        Window window = this.getWindow();
        // The window fills the screen width but only takes as much height as its content needs.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindData();
    }

    //设置数据
    private void bindData() {
        Button btnSure = (Button) findViewById(R.id.dialog_sure_btn);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_OK.
                MyDialogActivitySingle.this.setResult(RESULT_OK);
                finish();
            }
        });

        //获取数据
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String detail = intent.getStringExtra("detail");
        String sureText = intent.getStringExtra("sure_text");

        //标题和内容
        TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
        TextView tvDetail = (TextView) findViewById(R.id.dialog_detail);

        //赋值
        tvTitle.setText(title);
        tvDetail.setText(detail);
        // Without a "sure_text" extra, the button keeps the label from the layout.
        if (sureText != null) {
            btnSure.setText(sureText);
        }
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }
}
