/*
 * Builds and shows an alert dialog whose body is a DialogView carrying the given text and click
 * listener. Back presses and outside touches do not dismiss it. After show(), its window gets a
 * fixed pixel size from dimension resources and a transparent background.
 */
package app.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evlenix.withu.R;
import com.evlenix.withu.games.view.DialogView;

/**
 * 创建dialog的辅助类
 * <p>
 * 1. 使用{@link #showDialog}方法显示出来
 */
public class DialogHelper {

    /**
     * 展示dialog
     */
    public static void showDialog(Context ctx, View.OnClickListener listener, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        DialogView dialogView = new DialogView(ctx);
        dialogView.setOnClickListener(listener);
        dialogView.setContent(content);
        builder.setView(dialogView);
        // Sizes are read as pixels now and applied to the window only after show(), inside the
        // null check on getWindow().
        int width = ctx.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = ctx.getResources().getDimensionPixelSize(R.dimen.dialog_height);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
