package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ResideMenu library: a side menu of items over a background drawable, placed
 * behind the activity's content. Opening it scales the content down and moves it to the right,
 * uncovering the menu. A left-to-right swipe opens it, a tap beside the menu or a swipe back closes it.
 * Only the left-hand menu is built; the direction arguments are accepted as the callers pass them.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final ImageView background;
    private final LinearLayout menu;
    private final List<View> ignoredViews = new ArrayList<View>();
    private final int swipeDistance;
    private Activity activity;
    private View content;
    private OnMenuListener menuListener;
    private boolean use3D;
    private float scaleValue = 0.5f;
    private boolean opened;
    // The current gesture: where it went down, whether the menu owns it, whether it was decided.
    private float downX;
    private float downY;
    private boolean toMenu;
    private boolean swipeAllowed;
    private boolean decided;
    private boolean swallow;

    public ResideMenu(Context context) {
        super(context);
        swipeDistance = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.setColorFilter(Color.argb(140, 0, 0, 0));
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        menu.setPadding(padding, 0, padding, 0);
        // Taps on the menu's free space do not reach this view's close-on-click.
        menu.setClickable(true);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu();
            }
        });
    }

    public void setUse3D(boolean use3D) {
        this.use3D = use3D;
    }

    public void setBackground(int drawableRes) {
        background.setImageResource(drawableRes);
    }

    /**
     * Puts the menu behind the activity's content, in place of a menu attached before.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        content = activity.findViewById(android.R.id.content);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof ResideMenu) {
                decor.removeViewAt(i);
            }
        }
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        menu.addView(item);
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        if (opened) {
            return;
        }
        opened = true;
        // The content scales around a point right of the screen, so its left edge ends up at
        // 1.5 * width * (1 - scale); the menu gets the width to the left of it.
        int width = content.getWidth();
        menu.getLayoutParams().width = (int) Math.min(width, 1.5f * width * (1 - scaleValue));
        content.setPivotX(1.5f * width);
        content.setPivotY(content.getHeight() / 2f);
        content.setScaleX(scaleValue);
        content.setScaleY(scaleValue);
        content.setRotationY(use3D ? -10 : 0);
        setVisibility(VISIBLE);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        content.setScaleX(1);
        content.setScaleY(1);
        content.setRotationY(0);
        setVisibility(GONE);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    /**
     * Receives every touch of the activity. While the menu is open the menu handles it, otherwise
     * the window does. A horizontal swipe opens (left to right) or closes (right to left) the menu;
     * the view that had the gesture gets a cancel and sees nothing more of it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            toMenu = opened;
            swipeAllowed = opened || !isInIgnoredView(ev);
            decided = false;
            swallow = false;
        }
        if (swallow) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (action == MotionEvent.ACTION_MOVE && !decided
                && Math.max(Math.abs(dx), Math.abs(dy)) > swipeDistance) {
            decided = true;
            if (swipeAllowed && Math.abs(dx) > 2 * Math.abs(dy) && (dx > 0) != toMenu) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                deliver(cancel);
                cancel.recycle();
                swallow = true;
                if (toMenu) {
                    closeMenu();
                } else {
                    openMenu(DIRECTION_LEFT);
                }
                return true;
            }
        }
        return deliver(ev);
    }

    private boolean deliver(MotionEvent ev) {
        return toMenu ? super.dispatchTouchEvent(ev) : activity.getWindow().superDispatchTouchEvent(ev);
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }
}
