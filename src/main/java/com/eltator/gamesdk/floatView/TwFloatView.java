/*
 * Singleton that keeps at most one floating button on screen. startFloatView first removes the
 * previous button, then adds a new one labelled with the current user's name at the top-start
 * corner of the activity's content view.
 */
package com.eltator.gamesdk.floatView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.eltator.game.sdk.TWSDK;

/**
 * 登录后悬浮在游戏画面上的按钮，显示用户名
 */
public class TwFloatView {
    private static TwFloatView instance;
    private View floatView;

    public static TwFloatView getInstance() {
        if (instance == null) {
            instance = new TwFloatView();
        }
        return instance;
    }

    /**
     * 移除上次登录留下的悬浮按钮
     */
    public void initHongBao() {
        // Removes the button only while it is still attached to a ViewGroup; the reference is
        // cleared either way.
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    public void startFloatView(Activity activity) {
        initHongBao();
        Button button = new Button(activity);
        // TWSDK's user must already be set, so this is meant to run after login.
        button.setText(TWSDK.getInstance().getUser().getUsername());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        floatView = button;
    }
}
