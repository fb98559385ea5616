/*
 * Shows a screen-wide image carousel with a row of page dots. It sizes the pager from the screen
 * width and advances one page every three seconds while the view is attached and onResume has run.
 * Touch handling decides between horizontal paging, vertical scrolling of the parent and a tap,
 * which is reported through GoodsImagerPagerBC. Through reflection, the pager's private scroller
 * is swapped for one with a fixed 700 ms animation. onStop clears the images and saves them, and
 * onResume loads them again.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.ui.widget.ImagerPager;
import com.yd.kj.ebuy_u.R;

import java.lang.reflect.Field;

public class GoodsImagerPager extends FrameLayout {
    private ImagerPager mImagerPager;
    private GoodsImagerPagerBC mDetailCommonImagerPagerBC;

    public void setGoodsImagerPager(GoodsImagerPagerBC mDetailCommonImagerPagerBC){
        this.mDetailCommonImagerPagerBC=mDetailCommonImagerPagerBC;
    }

    public ImagerPager getImagerPager(){
        return this.mImagerPager;
    }

    /**
     * Height-to-width ratio of the pager; for example, a 1080 px wide screen gives 1080 ×
     * 0.5416667 ≈ 585 px.
     */
    protected float getScale(){
        return .5416667f;
    }
    public interface GoodsImagerPagerBC{
        void onImagerPagerClickItem(int selectIndex);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    public GoodsImagerPager(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.include_goods_image_pager,this);
        mImagerPager=(ImagerPager) findViewById(R.id.vp_content);
        ViewGroup.LayoutParams layoutParams=this.mImagerPager.getLayoutParams();
        // Both sizes are overwritten right below by the computed size.
        if(layoutParams==null)mImagerPager.setLayoutParams(layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        int width= getResources().getDisplayMetrics().widthPixels;
        int height=(int)(width*getScale());
        layoutParams.height=height;
        layoutParams.width=width;
        mImagerPager.setWH(width,height);
        this.mImagerPager.requestLayout();
        mImagerPager.setCornerRadius(0);
        mImagerPager.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        mImagerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tips_curindex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener always returns false, so the pager still gets every event and does its own
        // paging.
        mImagerPager.setOnTouchListener(new OnTouchListener() {
            int oldx;
            int oldy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 请求父控件不拦截
                    ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
                    // The next auto-slide tick is skipped because the user has touched the pager.
                    isSlideBlock = true;
                    isTouching = true;

                    oldx = (int) event.getX();
                    oldy = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int ay = (int) Math.abs(oldy - event.getY());
                    int ax = (int) Math.abs(oldx - event.getX());
                    // Movement under 8 px on both axes keeps the parent blocked. A mostly vertical
                    // move hands the gesture back to the parent. A mostly horizontal move keeps it
                    // blocked, for example dx 20 and dy 5.
                    if (ay < 8 && ax < 8) {
                        ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
                    } else if (ay > ax) {
                        ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(false);
                    isTouching = false;

                    // A release within 10 px of the down point on both axes counts as a tap on the
                    // current page.
                    if (Math.abs(oldx - event.getX()) < 10 && Math.abs(oldy - event.getY()) < 10) {
                        // 点击
                        if(mDetailCommonImagerPagerBC!=null){
                            mDetailCommonImagerPagerBC.onImagerPagerClickItem(mImagerPager.getCurrentItem());
                        }
                    }
                    break;
                // A scrolling parent that takes the gesture sends a cancel instead of an up.
                case MotionEvent.ACTION_CANCEL:
                    isTouching = false;
                    break;
                default:
                    break;
                }

                return false;
            }
        });


        // If the field is missing or cannot be set, the stack trace is printed and the pager keeps
        // its default scroller.
        try {
            Field f =ViewPager.class.getDeclaredField("mScroller");
            //mScroller是ViewPager的私有属性
            f.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(getContext(),
                    new AccelerateInterpolator());
            mScroller.setmDuration(700);
            f.set(mImagerPager, mScroller);
            //给mScroller赋值
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        // Refusing to post while detached stops slideRun, which posts itself again, from running
        // on.
        if(!isAttachedToWindow){
            return false;
        }
        return super.postDelayed(action, delayMillis);
    }

    private boolean isAttachedToWindow=true;
    @Override
    protected void onAttachedToWindow() {
        // The flag is set before posting, so the guard in postDelayed lets the first tick through.
        isAttachedToWindow=true;
        super.onAttachedToWindow();
        postDelayed(slideRun, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        isAttachedToWindow=false;
        super.onDetachedFromWindow();
        // Clears a tick that is already queued, so only one loop exists after a later reattach.
        removeCallbacks(slideRun);
    }

    private boolean isTouching = false;
    private boolean isSlideBlock = false;
    private Runnable slideRun = new Runnable() {
        @Override
        public void run() {
            // The post comes first, so the loop keeps ticking even while paused; when isRuning is
            // false a tick does nothing.
            postDelayed(slideRun, 3000);
            if(isRuning) {
                // While a finger is down every tick is blocked. The first tick after release only
                // clears the block, so the page moves on one full interval later at the earliest.
                if (isTouching) {
                    isSlideBlock = true;
                } else if(isSlideBlock){
                    isSlideBlock=false;
                } else {
                    // 更新页数
                    int cc=mImagerPager.getAdapter().getCount();
                    int ci=mImagerPager.getCurrentItem();
                    ci++;
                    // Past the last page it wraps to the first, e.g. with 3 pages index 2 goes to
                    // 0.
                    if (ci >= cc) {
                        ci = 0;
                    }
                    mImagerPager.setCurrentItem(ci,true);
                }
            }
        }
    };
    private boolean isRuning;

    public void onResume() {
        isRuning=true;
        // Restores the images saved by onStop; before any onStop oldImages is null and startLoad
        // ignores it.
        startLoad(oldImages);
    }

    public String[] getImages() {
        // Falls back to the saved images when CollectionHelp.isEmpty reports the current ones
        // empty, as after onStop.
        return CollectionHelp.isEmpty(images)?oldImages:images;
    }

    public void onStop() {
        isRuning=false;
        oldImages=images;
        // Loading an empty array clears the dots and the pager while keeping the old list in
        // oldImages.
        startLoad(new String[]{});
    }

    private String[] oldImages;
    private String[] images;
    public void startLoad(String[] images) {
        // A null array is ignored and the current images stay.
        if(images==null)return;
        this.images=images;
        // 添加指示圆点
        LinearLayout ly_tips = (LinearLayout) findViewById(R.id.ly_tips_c);
        img_tips = new ImageView[images.length];


        int img_tips_s = getResources().getDimensionPixelSize(R.dimen.dp12px);
        ly_tips.removeAllViews();
        // Dots are created only for two or more images; with one image the row stays empty and
        // tips_curindex does nothing.
        if (img_tips.length > 1) {
            for (int i = 0; i < img_tips.length; i++) {
                ImageView iv = new ImageView(getContext());
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(img_tips_s, img_tips_s);
                // Each dot is dp12px square with a right margin of the same size.
                l.setMargins(0, 0, img_tips_s, 0);
                iv.setLayoutParams(l);

                ly_tips.addView(iv);
                img_tips[i] = iv;

                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageResource(R.drawable.bg_dot_ccc);
            }
        }
        mImagerPager.startLoad(images);
        tips_curindex(mImagerPager.getCurrentItem());
    }


    public void setPostrun(Runnable postrun) {
        this.postrun = postrun;
    }

    private Runnable postrun;
    ImageView[] img_tips;
    /**
     * Runs postrun, limits the index to the last dot and highlights it. Only the dots next to it
     * are reset, with wrap-around. For example, with 4 dots and index 0, dot 0 is highlighted and
     * dots 1 and 3 turn grey.
     */
    protected void tips_curindex(int index) {
        if (postrun != null)
            postrun.run();
        if (img_tips.length > 1) {
            if(index>=img_tips.length)index=img_tips.length-1;
            img_tips[index].setImageResource(R.drawable.bg_dot_base);
            if (index != 0)
                img_tips[index - 1].setImageResource(R.drawable.bg_dot_ccc);
            if (index != img_tips.length - 1)
                img_tips[index + 1].setImageResource(R.drawable.bg_dot_ccc);
            if (index == 0)
                img_tips[img_tips.length - 1].setImageResource(R.drawable.bg_dot_ccc);
            if (index == img_tips.length - 1)
                img_tips[0].setImageResource(R.drawable.bg_dot_ccc);
        }
    }

    /**
     * A scroller that ignores any requested duration and always uses mDuration, which is 1500 ms
     * unless set.
     */
    public class FixedSpeedScroller extends Scroller{
        private int mDuration = 1500;
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Changes the duration for later scrolls only; one already running keeps its length.
         */
        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }

    }
}
