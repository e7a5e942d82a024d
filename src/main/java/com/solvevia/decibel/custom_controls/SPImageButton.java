/*
 * Builds press-state backgrounds for an image button from bitmaps. Each setter makes a
 * StateListDrawable with a pressed entry and a default entry. The pressed image comes from one of
 * several sources: a separate bitmap, a flipped copy, a transparency-adjusted copy from
 * BitmapUtils, or the lower half of a strip. The drawable is then passed to
 * setBackgroundBackwardCompatible, which picks the background API the running platform supports.
 * The resource-id setters load a drawable first and then follow the same path.
 */
package com.solvevia.decibel.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;

import com.solvevia.decibel.utils.BitmapUtils;

public class SPImageButton extends ImageButton
{
    boolean stateOn = false;

    public SPImageButton(Context context)
    {
        super(context);
        // Both constructors apply the same defaults: a transparent background, no click sound and
        // zero padding, so images given later are the only thing shown.
        setBackgroundColor(Color.TRANSPARENT);
        setSoundEffectsEnabled(false);
        setPadding(0, 0, 0, 0);
    }

    public SPImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setSoundEffectsEnabled(false);
        setPadding(0, 0, 0, 0);
    }

    /**
     * Pairs two ready-made bitmaps; Gravity.CENTER draws each at its own size centered in the view
     * instead of stretching it to the bounds.
     */
    public void setBackgroundPressedAndNormal(Bitmap normalBitmap, Bitmap pressedBitmap)
    {
        StateListDrawable states = new StateListDrawable();

        BitmapDrawable bD_Pressed = new BitmapDrawable(getResources(), pressedBitmap);
        bD_Pressed.setGravity(Gravity.CENTER);

        // The pressed entry goes in before the empty state set because a StateListDrawable uses
        // the first entry that matches, and an empty set matches every state; in the reverse order
        // the pressed image would never appear.
        states.addState(new int [] {android.R.attr.state_pressed},bD_Pressed);

        BitmapDrawable bD_Normal = new BitmapDrawable(getResources(), normalBitmap);
        bD_Normal.setGravity(Gravity.CENTER);

        states.addState(new int [] { },bD_Normal);

        setBackgroundBackwardCompatible(states);
    }

    public void setBackgroundAutoFlipBitmap(Bitmap bitmap)
    {
        StateListDrawable states = new StateListDrawable();

        // The pressed image is a flipped copy made by BitmapUtils, so one bitmap yields both
        // states.
        Bitmap bitmap_pressed = BitmapUtils.createFlippedBitmap(bitmap);

        BitmapDrawable bD_Pressed = new BitmapDrawable(getResources(),bitmap_pressed);
        bD_Pressed.setGravity(Gravity.CENTER);

        states.addState(new int [] {android.R.attr.state_pressed},bD_Pressed);

        BitmapDrawable bD_Normal = new BitmapDrawable(getResources(),bitmap);
        bD_Normal.setGravity(Gravity.CENTER);

        states.addState(new int [] { },bD_Normal);

        setBackgroundBackwardCompatible(states);
    }


    public void setBackgroundAutoFlipNinePatchBitmap(Bitmap bitmap)
    {
        StateListDrawable states = new StateListDrawable();

        Bitmap bitmap_pressed = BitmapUtils.createFlippedBitmap(bitmap);

        // Both nine-patch drawables take their stretch chunk from the source bitmap, not from the
        // derived copy, and use an empty padding Rect.
        NinePatchDrawable bD_Pressed = new NinePatchDrawable(getResources(), bitmap_pressed, bitmap.getNinePatchChunk(),new Rect(), null);

        states.addState(new int [] {android.R.attr.state_pressed}, bD_Pressed);

        NinePatchDrawable bD_Normal = new NinePatchDrawable(getResources(),bitmap,bitmap.getNinePatchChunk(), new Rect(), null);

        states.addState(new int [] { },bD_Normal);

        setBackgroundBackwardCompatible(states);
    }


    public void setBackgroundAutoTransparentBitmap(Bitmap bitmap)
    {
        StateListDrawable states = new StateListDrawable();

        // The pressed copy comes from BitmapUtils.createTransparentBitmap with a level of 100,
        // while the normal state keeps the bitmap unchanged.
        Bitmap bitmap_pressed = BitmapUtils.createTransparentBitmap(bitmap, 100);

        BitmapDrawable bD_Pressed = new BitmapDrawable(getResources(),bitmap_pressed);
        bD_Pressed.setGravity(Gravity.CENTER);

        states.addState(new int [] {android.R.attr.state_pressed},bD_Pressed);

        BitmapDrawable bD_Normal = new BitmapDrawable(getResources(),bitmap);
        bD_Normal.setGravity(Gravity.CENTER);

        states.addState(new int [] { },bD_Normal);

        setBackgroundBackwardCompatible(states);
    }


    public void setBackgroundAutoTransparentNinePatchBitmap(Bitmap bitmap)
    {
        StateListDrawable states = new StateListDrawable();

        Bitmap bitmap_pressed = BitmapUtils.createTransparentBitmap(bitmap, 100);

        NinePatchDrawable bD_Pressed = new NinePatchDrawable(getResources(),bitmap_pressed,bitmap.getNinePatchChunk(),new Rect(),null);
        states.addState(new int [] {android.R.attr.state_pressed},bD_Pressed);

        // Unlike the plain-bitmap variant, the normal state is also a derived copy here, at level
        // 200, while pressed uses 100.
        Bitmap bitmap_normal = BitmapUtils.createTransparentBitmap(bitmap, 200);

        NinePatchDrawable bD_Normal = new NinePatchDrawable(getResources(),bitmap_normal,bitmap.getNinePatchChunk(),new Rect(),null);
        states.addState(new int [] { },bD_Normal);

        setBackgroundBackwardCompatible(states);
    }

    /**
     * Đặt background hỗ trợ cho các thiết bị phiên bản cũ
     */
    protected void setBackgroundBackwardCompatible(StateListDrawable drawable)
    {
        // View.setBackground exists only from API 16 (Jelly Bean), so older releases go through
        // the deprecated setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            setBackgroundDrawable(drawable);
        else
            setBackground(drawable);
    }

    /**
     * Đặt background với 2 bitmap: trên là không nhấn, dưới là lúc nhấn xuống
     */
    public void setBackgroundBitmap(Bitmap bitmap)
    {
        // The strip is split at height/2 with integer division: for a 40x81 bitmap the normal half
        // is rows 0-39 and the pressed half rows 40-79, so the last row of an odd height is
        // dropped.
        Bitmap normalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()/2);
        Bitmap pushedBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2, bitmap.getWidth(), bitmap.getHeight()/2);

        setBackgroundPressedAndNormal(normalBitmap, pushedBitmap);
    }

    public void setIconBitmapId(int drawableId)
    {
        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), drawableId);
        setImageDrawable(iconDrawable);
    }

    public void setBackgroundBitmapId(int drawableId)
    {
        Drawable buttonBitmapDrawable = ContextCompat.getDrawable(getContext(), drawableId);

        // The cast needs the resource to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable)buttonBitmapDrawable).getBitmap();
        setBackgroundBitmap(bitmap);
    }

    public void setStateOn(boolean stateOn)
    {
        this.stateOn = stateOn;
    }
}
