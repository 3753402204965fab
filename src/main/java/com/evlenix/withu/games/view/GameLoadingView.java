/*
 * Full-screen overlay shown while the game loads. The constructor picks a theme, loads a PAG
 * animation from the app's assets and plays it centered in a loop. In light mode it also adds a
 * back button pinned to the top-left corner that finishes the hosting activity. The owner adds
 * this view to its layout and removes it when loading ends, and nothing here stops the animation.
 */
package com.evlenix.withu.games.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.evlenix.withu.R;

import org.libpag.PAGFile;
import org.libpag.PAGView;

/**
 * 游戏加载视图组件
 * 用于在游戏加载过程中显示动画效果和返回按钮
 * 支持明亮和黑暗两种主题模式
 */
public class GameLoadingView extends RelativeLayout {
    private PAGView pagView; // PAG动画视图组件
    private PAGFile pagFile; // PAG动画文件
    /**
     * Final and set before setupAnimation runs, which reads it to choose the background, the back
     * button and the asset.
     */
    private final boolean lightMode; // 是否使用明亮主题
    /**
     * Asset-relative paths, opened through the context's AssetManager by PAGFile.Load.
     */
    private final String lightAnimationPath = "loading_light.pag"; // 明亮主题动画文件路径
    private final String defaultAnimationPath = "loading.pag"; // 默认动画文件路径

    /**
     * 构造函数
     * @param context 上下文对象
     * @param lightMode 是否使用明亮主题
     */
    public GameLoadingView(@NonNull Context context, boolean lightMode) {
        super(context);
        this.lightMode = lightMode;
        setupAnimation(); // 初始化动画设置
    }

    /**
     * 添加返回按钮到视图中
     * 仅在明亮主题模式下调用
     */
    private void addBackButton() {
        // 创建返回按钮视图
        ImageView backView = new ImageView(getContext());
        backView.setImageResource(R.drawable.back_btn); // 设置按钮图标
        // Finishes only when the context is an Activity; with any other context the click does
        // nothing.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时结束活动
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        
        // 设置按钮布局参数
        LayoutParams p = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // 设置按钮位置（从资源文件中获取边距）
        p.leftMargin = (int) getResources().getDimension(R.dimen.back_btn_left);
        // Both margins come from getDimension in pixels as floats and are truncated by the int
        // cast.
        p.topMargin = (int) getResources().getDimension(R.dimen.back_btn_top);
        // The RelativeLayout rules keep the button in the top-left corner whatever the overlay's
        // size.
        p.addRule(ALIGN_PARENT_LEFT); // 左对齐
        p.addRule(ALIGN_PARENT_TOP); // 顶部对齐

        addView(backView, p); // 添加到布局中
    }

    /**
     * 初始化动画设置
     * 根据主题模式设置背景和加载动画文件
     */
    private void setupAnimation() {
        if (lightMode) { // 明亮主题
            setBackgroundResource(R.drawable.change_avatar_bg); // 设置明亮主题背景
            addBackButton(); // 添加返回按钮
        } else { // 默认主题
            setBackgroundColor(Color.BLACK); // 设置黑色背景
        }

        // 加载PAG动画文件
        pagFile = PAGFile.Load(getContext().getAssets(),
                lightMode ? lightAnimationPath : defaultAnimationPath
        );
        pagView = new PAGView(getContext()); // 创建PAG视图
        pagView.setComposition(pagFile); // 设置动画文件
        // A repeat count of 0 makes libpag loop the animation without end.
        pagView.setRepeatCount(0); // 设置重复次数
        // Playback starts in the constructor, before the view is attached to any window.
        pagView.play(); // 开始播放动画

        // 设置动画视图布局参数（居中）
        LayoutParams p = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p.addRule(CENTER_IN_PARENT); // 居中显示
        // Added after the back button in light mode, so the animation draws above it wherever they
        // overlap.
        addView(pagView, p); // 添加动画视图到布局中
    }


}
