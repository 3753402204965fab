/*
 * Dialog body inflated from double_click_dialog_layout. It shows a text message and sends clicks
 * only to its confirm button.
 */
package com.evlenix.withu.games.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlenix.withu.R;

public class DialogView extends FrameLayout {
    private TextView tvContent;

    private TextView tvConfirm;

    public DialogView(@NonNull Context context) {
        super(context);
        // inflate attaches the layout's children to this FrameLayout, so initView can find them by
        // id right afterwards.
        inflate(context, R.layout.double_click_dialog_layout, this);
        initView();
    }

    private void initView() {
        tvContent = findViewById(R.id.content);
        tvConfirm = findViewById(R.id.confirm_btn);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Overridden so that listeners attach to the confirm button only; taps elsewhere on the view
     * are not handled.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        tvConfirm.setOnClickListener(l);
    }
}
