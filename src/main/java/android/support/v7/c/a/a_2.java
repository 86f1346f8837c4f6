/*
 * Wraps one Drawable and forwards drawing, sizing, state, level, alpha, filtering and tint calls
 * to it. It registers itself as the wrapped drawable's callback and turns that drawable's
 * invalidate and schedule requests into requests on itself, so the host sees them coming from the
 * wrapper. Bounds reach the wrapped drawable through onBoundsChange. Tint, hotspot and auto-mirror
 * calls go through the static helpers of android.support.v4.b.a.a_2 rather than straight to the
 * drawable.
 */
package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class a_2 extends Drawable implements Drawable.Callback {
    /**
     * Set only by the constructor. Forwarded calls dereference it directly, so it must be non-null
     * when they run.
     */
    private Drawable a;

    public a_2(Drawable drawable) {
        if (a != null) {
            a.setCallback(null);
        }
        a = drawable;
        if (drawable != null) {
            // With this as callback, invalidations of the wrapped drawable arrive at
            // invalidateDrawable and are passed on as invalidateSelf.
            drawable.setCallback(this);
        }
    }

    public final Drawable a() {
        return this.a;
    }

    public void draw(Canvas canvas) {
        a.draw(canvas);
    }

    public int getChangingConfigurations() {
        return a.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return a.getCurrent();
    }

    public int getIntrinsicHeight() {
        return a.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return a.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return a.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return a.getMinimumWidth();
    }

    public int getOpacity() {
        return a.getOpacity();
    }

    public boolean getPadding(Rect padding) {
        return a.getPadding(padding);
    }

    public int[] getState() {
        return a.getState();
    }

    public Region getTransparentRegion() {
        return a.getTransparentRegion();
    }

    /**
     * The who argument is ignored: any request from the wrapped drawable is reported as an
     * invalidation of the wrapper itself.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        return android.support.v4.b.a.a_2.b(a);
    }

    public boolean isStateful() {
        return a.isStateful();
    }

    public void jumpToCurrentState() {
        android.support.v4.b.a.a_2.a(a);
    }

    /**
     * Keeps the wrapped drawable's bounds equal to the wrapper's each time they change.
     */
    protected void onBoundsChange(Rect bounds) {
        a.setBounds(bounds);
    }

    protected boolean onLevelChange(int level) {
        return a.setLevel(level);
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void setAlpha(int alpha) {
        a.setAlpha(alpha);
    }

    public void setAutoMirrored(boolean mirrored) {
        android.support.v4.b.a.a_2.a(a, mirrored);
    }

    public void setChangingConfigurations(int configs) {
        a.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter cf) {
        a.setColorFilter(cf);
    }

    public void setDither(boolean dither) {
        a.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        a.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        android.support.v4.b.a.a_2.a(a, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        android.support.v4.b.a.a_2.a(a, left, top, right, bottom);
    }

    public boolean setState(int[] stateSet) {
        return a.setState(stateSet);
    }

    public void setTint(int tintColor) {
        android.support.v4.b.a.a_2.a(a, tintColor);
    }

    public void setTintList(ColorStateList tint) {
        android.support.v4.b.a.a_2.a(a, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        android.support.v4.b.a.a_2.a(a, tintMode);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        // The || short-circuits. When super reports a change, the wrapped drawable's setVisible is
        // not called; it runs only when super returns false.
        return super.setVisible(visible, restart) || a.setVisible(visible, restart);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
