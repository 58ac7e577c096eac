/*
 * Stacks one full-size ImageView per banner in a FrameLayout and makes only the current one
 * visible. show moves current round the ring of pages, hides the old page, shows the new one and
 * asks the listener to load its picture. The auto-turn is a Runnable that posts itself on the
 * frame every five seconds until it is removed, which happens on detach or when startImageCycle
 * runs again. setImageResources must be called before the frame is touched or shown, because the
 * taps and show call the listener without a null check.
 */
package com.ixnovio.platform.api.ad.banner;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * An image carousel: one page per banner, one page shown at a time. The listener loads each
 * page's picture when the page is shown and hears the taps; startImageCycle turns the pages by
 * itself, and a swipe turns them by hand.
 */
public class ImageBannerView {

    public interface ImageBannerViewListener {
        void onImageClick(AdBannerInfo ad, int pos, View imageView);

        void displayImage(String imageURL, int position, ImageView imageView);
    }

    /**
     * The delay in milliseconds between automatic page turns.
     */
    private static final long CYCLE_INTERVAL = 5000;

    private final FrameLayout frame;
    private final ArrayList<ImageView> pages = new ArrayList<ImageView>();
    private ArrayList<AdBannerInfo> infos;
    private ImageBannerViewListener listener;
    /**
     * Index into both pages and infos, which have the same length after setImageResources.
     */
    private int current;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            // Re-posts itself after each turn, so the cycle keeps going until removeCallbacks
            // stops it.
            frame.postDelayed(this, CYCLE_INTERVAL);
        }
    };

    public ImageBannerView(Context context) {
        frame = new FrameLayout(context);
        final GestureDetector swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the GestureDetector receive the rest of
                // the gesture, so taps and flings can be seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // No pages means no tap report.
                if (!pages.isEmpty()) {
                    listener.onImageClick(infos.get(current), current, pages.get(current));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling toward the left (negative x velocity) moves to the next page, any other
                // fling to the previous one. A swipe does not reset the auto-turn timer.
                show(velocityX < 0 ? current + 1 : current - 1);
                return true;
            }
        });
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipe.onTouchEvent(event);
            }
        });
        // The pages stop turning once the carousel leaves the screen.
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Attaching again does not restart the cycle; startImageCycle has to be called
                // again.
                frame.removeCallbacks(cycle);
            }
        });
    }

    public void setImageResources(ArrayList<AdBannerInfo> infos, ImageBannerViewListener listener) {
        this.infos = infos;
        this.listener = listener;
        // Old pages are dropped first, so a second call replaces the carousel.
        frame.removeAllViews();
        pages.clear();
        for (int i = 0; i < infos.size(); i++) {
            ImageView page = new ImageView(frame.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            // All pages start hidden; show(0) below makes the first one visible.
            page.setVisibility(View.GONE);
            frame.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            pages.add(page);
        }
        // Reset before show, which hides pages.get(current) first; a stale index from a longer
        // earlier list could be out of range.
        current = 0;
        show(0);
    }

    /** Shows the page at position, counted round the ring of pages. */
    private void show(int position) {
        if (pages.isEmpty()) {
            return;
        }
        // Only the page that was showing is hidden; the others are already GONE.
        pages.get(current).setVisibility(View.GONE);
        // Example with 3 pages: position -1 gives (−1 + 3) % 3 = 2, and position 3 gives 6 % 3 =
        // 0. Callers only ever move one step, so position is never below -size.
        current = (position + pages.size()) % pages.size();
        ImageView page = pages.get(current);
        page.setVisibility(View.VISIBLE);
        // Called each time a page is shown, including pages seen before, so the listener may load
        // the same url again.
        listener.displayImage(infos.get(current).getImg_url(), current, page);
    }

    public View getBannerViewFrame() {
        return frame;
    }

    public void startImageCycle() {
        // Removed first, so calling this twice does not leave two cycles running.
        frame.removeCallbacks(cycle);
        // With one page or none, nothing is scheduled.
        if (pages.size() > 1) {
            frame.postDelayed(cycle, CYCLE_INTERVAL);
        }
    }
}
