/*
 * Plays animations in a Cocos2d-x GL view that is attached to a caller-supplied layout and driven
 * through Lua function handles. Callers register the Lua handles first, then create the view, then
 * pass JSON to the play methods, which hand the data to Lua on the GL thread. Lua reports each
 * finished animation back through playAnimationFinished, which is routed on the UI thread to the
 * gift or effect callback. Rotation removes the view, tells Lua the new direction and re-creates
 * the view. All state is static, so only one animation view and one callback per kind exist at a
 * time.
 */
package com.common.util;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vellavik.dwzb.activity.LiveGroupActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AnimationTool {

    /** =================== 动画变量 =======================*/
    // 全局布局 全局显示所有动画
    public static boolean isAnimationViewExist = false;
    public static Cocos2dxGLSurfaceView animtionView = null;
    public static View currentParentView = null;
    private static boolean isPortrait = true;
    private static boolean isScreenChanging = false;

    /**
     * Lua handle that receives every play request; it stays 0 until registerAnimation is called.
     */
    private static int playFunction;
    private static int screenDirectionFunction;
    private static AnimationCallback giftAnimCallBack;
    private static AnimationCallback effectAnimCallBack;
    /**
     * ======================================================
     * 动画方法
     * ======================================================
     */
    // 创建
    public static void createAnimationView(View parentView) {
        // An existing view is removed first, so re-creating with a new parent moves the animation
        // instead of duplicating it.
        if (isAnimationViewExist) {
            removeAnimationView(); // 从旧的父布局移除
        }
        currentParentView = parentView;
        // 延时100 毫秒
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAnimationViewExist) {
                    // The parent is cast to RelativeLayout, so any other layout type fails here.
                    LiveGroupActivity.current.init((RelativeLayout) AnimationTool.currentParentView);
                    isAnimationViewExist = true;
                    animtionView = LiveGroupActivity.current.mGLSurfaceView;
                }
            }
        }, 100);
    }

    // 移除
    public static void removeAnimationView() {
        if (isAnimationViewExist && animtionView != null) {
            // The flag is cleared before Lua is told "" and the view is detached, so a pending
            // create task can build a new view afterwards.
            isAnimationViewExist = false;
            changeScreenDirection("");
            ((ViewGroup) currentParentView).removeView(animtionView);
            animtionView = null;
        }
    }

    // 动画类型
    public static final int AnimTypeGift = 0;
    public static final int AnimTypeCome = 1;
    public static final int AnimTypeSun = 2;

    // 阳光动画
    public static void playSunAnimation(String jsonString) {
        playAnimation(jsonString, AnimTypeSun);
    }

    // 礼物动画
    public static void playGiftAnimation(AnimationCallback callback, String jsonString) {
        // Only one gift callback is kept; a later call replaces the listener for any gift still
        // playing.
        giftAnimCallBack = callback;
        playAnimation(jsonString, AnimTypeGift);
    }

    // 特效动画
    public static void playEffectAnimation(AnimationCallback callback, String jsonString) {
        effectAnimCallBack = callback;
        playAnimation(jsonString, AnimTypeCome);
    }

    /**
     *声明动画回调接口，供引用动画页面实现
     */
    public interface AnimationCallback {
        void animationFinished(String params, int animationType);
    }

    /**
     * The result is moved to the UI thread before callbacks run. animTypeStr must be a decimal
     * integer, or parsing throws on that thread.
     */
    public static void playAnimationFinished(final String animID, final String animTypeStr, int index) {
        LiveGroupActivity.current.runOnUiThread(new Runnable() {

            public void run() {
                int animType = Integer.parseInt(animTypeStr);
                returnAnimationFinishedResult(animID, animType);
            }
        });
    }

    /**
     * 动画播放完毕后的回调
     */
    private static void returnAnimationFinishedResult(String animID, int animType) {
        // Type 2 (sun), or any other number, is dropped without a callback.
        if (animType == AnimTypeGift) {
            if (giftAnimCallBack != null) {
                //动画播放完后的回调方法
                giftAnimCallBack.animationFinished(animID, animType);
            }
        } else if (animType == AnimTypeCome) {
            if (effectAnimCallBack != null) {
                effectAnimCallBack.animationFinished(animID, animType);
            }
        }

    }

    /**
     * ======================================================
     * 动画屏幕转换
     * ======================================================
     */
    /**
     * 手机旋转后调用：切换为横屏或竖屏，并重建动画视图
     *
     * @param newConfig 新的屏幕配置
     */
    public static void onAnimationConfigurationChanged(Configuration newConfig) {
        // The flag is set before the early returns below, so an unchanged orientation leaves it
        // true until forceAnimationToPortrait clears it.
        isScreenChanging = true;
        // Example: in portrait, a landscape event sets isPortrait false, sends "landscape", then
        // the removal sends "" and the view is rebuilt 100 ms later. An orientation that is
        // neither value skips straight to the rebuild.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isPortrait) {
                return;
            }
            isPortrait = false;
            changeScreenDirection("landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isPortrait)
                return;
            isPortrait = true;
            changeScreenDirection("portrait");
        }
        removeAnimationView();
        createAnimationView(currentParentView);
    }

    /**============== 动画匹配 ==============================*/
    private static void playAnimation(final String params, final int animType) {
        // Gift type with params "{...}" yields "0|{...}".
        final String animInfo = String.valueOf(animType) + "|" + params;
        LiveGroupActivity.current.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                //play animation
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(playFunction, animInfo);
            }
        });
    }

    //动画强制转为竖屏
    private static void forceAnimationToPortrait() {
        // Switches only when currently landscape and no rotation is in progress; the in-progress
        // flag is cleared either way.
        if (!isPortrait && !isScreenChanging) {
            isPortrait = true;
            changeScreenDirection("portrait");
        }
        isScreenChanging = false;
    }

    /** 注册动画播放的 Lua 函数
     *
     * @param function Lua 函数句柄
     */
    public static void registerAnimation(int function) {
        playFunction = function;
    }

    public static void registerScreenDirection(int function) {
        screenDirectionFunction = function;
    }

    public static void changeScreenDirection(final String direction) {
        // This runs on the caller's thread with no switch to the GL thread.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(screenDirectionFunction, direction);
    }

}
