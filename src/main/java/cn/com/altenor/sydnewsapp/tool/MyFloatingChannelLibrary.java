/*
 * Animates a floating action button menu. Each registered RelativeLayout slides up from the button
 * on open and back down on close, while the main button turns 45 degrees and, in mode 1, the item
 * labels fade in or out. openPromotedActions and closePromotedActions build and return an
 * AnimatorSet without starting it; the caller starts it. Both share one ObjectAnimator array sized
 * from floatList on first use, so every addLayout call has to come before the first open or close.
 * The static isAnimationRunning flag is raised when either set starts, lowered when it ends, and
 * shared by every instance.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;

import java.util.ArrayList;

public class MyFloatingChannelLibrary {
    /**
     * Height of one step in pixels, from the dim56dp dimension resource; each item's offset is a
     * multiple of it.
     */
    private int px;
    /**
     * Base duration in ms; the main button's rotation uses it as is, and each item uses it times
     * its distance from the end of floatList.
     */
    private int ANIMATION_TIME = 100;
    private RotateAnimation rotateOpenAnimation;
    private RotateAnimation rotateCloseAnimation;
    private ObjectAnimator objectAnimator[];
    //判断是否还在动画中
    static public boolean isAnimationRunning = false;
    /**
     * Mode 1 also fades the TextViews given through setFabTextList; other modes animate only the
     * layouts and the main button.
     */
    private int currentMode = 1;
    private ArrayList<TextView> fabTextList;

    private ArrayList<RelativeLayout> floatList = new ArrayList<RelativeLayout>();

    public MyFloatingChannelLibrary(Context context, int currentMode) {
        this.currentMode = currentMode;
        this.px = (int) context.getResources().getDimension(R.dimen.dim56dp);
        openRotation();
        closeRotation();

    }

    /*添加需要做高度上卷展动画的RelativeLayout*/
    public void addLayout(RelativeLayout fabItem) {
        floatList.add(fabItem);
    }

    public AnimatorSet closePromotedActions(final FloatingActionButton fabMain) {

        Log.d("MyFloatingChannel","closePromotedActions");

        // The array is created once, from floatList's size at this moment, and then reused by each
        // later open and close.
        if (this.objectAnimator == null) {
            objectAnimatorSetup();
        }
//      初始化各对象动画集合
        AnimatorSet animation = new AnimatorSet();


        for(int i = 0; i < this.floatList.size(); i++){
            this.objectAnimator[i] = setCloseAnimation(this.floatList.get(i),i);
        }


//	如果列表为空：不显示动画
        if (this.objectAnimator.length == 0) {
            this.objectAnimator = null;
        }

//        各动画同时执行
        animation.playTogether(this.objectAnimator);

//        设置动画开始、结束时所要执行的命令
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
                // A cancelled close skips hidePromotedActions, so the items stay visible and
                // isAnimationRunning stays true; only fabMain's clickable state is restored.
                fabMain.setClickable(true);
            }
            @Override
            public void onAnimationEnd(Animator arg0) {
                // The layouts are hidden only after they have slid back, and the running flag is
                // cleared there rather than in this listener.
                hidePromotedActions();
            }
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            @Override
            public void onAnimationStart(Animator arg0) {
                isAnimationRunning = true;
                // fabTextList has to be set through setFabTextList before this runs when
                // currentMode is 1; label i is timed like layout i.
                if (currentMode == 1) {
                    for(int i = 0 ; i < fabTextList.size() ; i++) {
                        textHideAnimation(fabTextList.get(i),i);
                    }
                }
                fabMain.startAnimation(rotateCloseAnimation);
            }
        });

        return animation;
    }

    public AnimatorSet openPromotedActions(final FloatingActionButton fabMain) {
        Log.d("MyFloatingChannel","openPromotedActions");
        if (this.objectAnimator == null) {
            objectAnimatorSetup();
        }
        AnimatorSet animation = new AnimatorSet();

        for(int i = 0; i < this.floatList.size(); i++){
            this.objectAnimator[i] = setOpenAnimation(this.floatList.get(i),i);
        }

        if (this.objectAnimator.length == 0) {
            this.objectAnimator = null;
        }

//        各动画同时执行
        animation.playTogether(this.objectAnimator);

//        设置动画开始、结束时所要执行的命令
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) { }

            @Override
            public void onAnimationEnd(Animator arg0) {
                isAnimationRunning = false;
            }
            @Override
            public void onAnimationRepeat(Animator arg0) { }

            @Override
            public void onAnimationStart(Animator arg0) {
                isAnimationRunning = true;

                if (currentMode  == 1) {
                    for(int i = 0 ; i < fabTextList.size() ; i++) {
                        textShowAnimation(fabTextList.get(i),i);
                    }
                }

                fabMain.startAnimation(rotateOpenAnimation);
                // Layouts are made visible at the start of the open so they are seen sliding out;
                // on close they stay visible until onAnimationEnd hides them.
                showPromotedActions();

            }
        });

        return animation;
    }


    /*
    根据floatList的长度，确定控制对象动画的长度
     */
    private void objectAnimatorSetup(){
        this.objectAnimator = new ObjectAnimator[this.floatList.size()];
    }

//    设置关闭动画
    private ObjectAnimator setCloseAnimation(RelativeLayout promotedAction, int index){
        // With three layouts and px of 100, index 0 ends at -316 over 300 ms, index 1 at -216 over
        // 200 ms and index 2 at -116 over 100 ms, so the first-added layout travels farthest at
        // the same speed as the others. Close runs the same path in reverse, back to translation
        // 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(promotedAction, View.TRANSLATION_Y,
                (-px * (this.floatList.size() - index) - 16), 0);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setDuration(ANIMATION_TIME * (this.floatList.size() - index));
        return objectAnimator;
    }

//    设置打开动画
    private ObjectAnimator setOpenAnimation(RelativeLayout promotedAction, int index) {
        // Mirrors setCloseAnimation with start and end swapped, so an item closes back to exactly
        // where it opened from.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(promotedAction, View.TRANSLATION_Y,
                0, (-px * (this.floatList.size() - index) - 16));

        objectAnimator.setRepeatCount(0);
        objectAnimator.setDuration(ANIMATION_TIME * (this.floatList.size() - index));

        return objectAnimator;
    }

    private void hidePromotedActions(){
        for(int i = 0; i < this.floatList.size(); i++){
            this.floatList.get(i).setVisibility(View.GONE);

        }
        isAnimationRunning = false;
    }

    private void showPromotedActions(){
        for(int i = 0; i < this.floatList.size(); i++){
            this.floatList.get(i).setVisibility(View.VISIBLE);
        }


    }

    /*
    设置打开fab的旋转动画
     */
    private void openRotation(){
        // The pivot is the button's centre, and setFillAfter keeps the 45-degree end state after
        // the animation; the close rotation starts from that angle.
        this.rotateOpenAnimation = new RotateAnimation(0, 45,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.rotateOpenAnimation.setFillAfter(true);
        this.rotateOpenAnimation.setFillEnabled(true);
        this.rotateOpenAnimation.setDuration(ANIMATION_TIME);
    }

    /*
    设置关闭fab的旋转动画
     */
    private void closeRotation(){

        this.rotateCloseAnimation = new RotateAnimation(45, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.rotateCloseAnimation.setFillAfter(true);
        this.rotateCloseAnimation.setFillEnabled(true);
        this.rotateCloseAnimation.setDuration(ANIMATION_TIME);
    }

    public void setFabTextList(ArrayList<TextView> fabTextList) {
        this.fabTextList = fabTextList;
    }

    /**
     * Uses the same duration formula as the layout at that index, so label i fades in over the
     * time layout i takes to slide out.
     */
    private void textShowAnimation(TextView tv, int number) {
        AlphaAnimation alphaShowAnimation = new AlphaAnimation(0, 1);
        alphaShowAnimation.setFillAfter(true);
        alphaShowAnimation.setFillEnabled(true);
        alphaShowAnimation.setDuration(ANIMATION_TIME * (this.floatList.size() - number) );
        tv.startAnimation(alphaShowAnimation);

    }

    private void textHideAnimation(TextView tv, int number) {
        AlphaAnimation alphaHideAnimation = new AlphaAnimation(1, 0);
        alphaHideAnimation.setFillAfter(true);
        alphaHideAnimation.setFillEnabled(true);
        alphaHideAnimation.setDuration(ANIMATION_TIME * (this.floatList.size() - number) );
        tv.startAnimation(alphaHideAnimation);
    }


}
