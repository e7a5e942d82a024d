/*
 * Draws a bitmap across the whole view in nine-slice style. The four corners are copied at their
 * original size, and the four edge strips and the center are tiled with repeating shaders to fill
 * the space between them. setBitmapInsets stores the bitmap and insets and prebuilds one shader
 * Paint per stretchable region, and onDraw reads those Paints and the bitmap on every frame.
 * setBitmap reads insets from a nine-patch image's border with BitmapUtils and trims that border
 * first. setBitmapResource loads a resource and goes through setBitmap.
 */
package com.solvevia.decibel.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.solvevia.decibel.utils.BitmapUtils;

public class SPScale9ImageView extends RelativeLayout
{
    Bitmap bitmap = null;
    int leftInset = 0, rightInset = 0, topInset = 0, bottomInset = 0;
    /**
     * Scratch rectangles shared by setBitmapInsets and onDraw; their contents only matter within a
     * single call.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();


    /**
     * One paint per tiled region; each gets its BitmapShader in setBitmapInsets and carries none
     * before that.
     */
    Paint leftPaint = new Paint(), topPaint = new Paint(),
            bottomPaint = new Paint(), rightPaint = new Paint(),
            centerPaint = new Paint();

    public SPScale9ImageView(Context context)
    {
        super(context);
        // A non-null background also clears the flag that makes a ViewGroup skip onDraw, so this
        // layout's onDraw actually runs.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public SPScale9ImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }


    public void setBitmapInsets(Bitmap bitmap
                             , int leftInset, int rightInset
                             , int topInset, int bottomInset)
    {
        // A null bitmap is logged and ignored, leaving any previously set bitmap and shaders in
        // place.
        if(bitmap == null)
        {
            Log.i(getClass().getName(), "Bitmap is null");
            return;
        }

        // Bitmap.createBitmap rejects a zero or negative width or height. Every inset and both
        // middle spans (width minus left and right, height minus top and bottom) must therefore be
        // at least one pixel for the five crops below to succeed.
        this.bitmap = bitmap;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.topInset = topInset;
        this.bottomInset = bottomInset;

        int bitmapWidth = this.bitmap.getWidth();
        int bitmapHeight = this.bitmap.getHeight();


        // Tao BitmapShader cho cac vung

        // TOP Region
        srcRect.set(this.leftInset
                , 0
                , bitmapWidth - this.rightInset
                , this.topInset);

        Bitmap topBmp = Bitmap.createBitmap(this.bitmap
                , srcRect.left, srcRect.top, srcRect.width(), srcRect.height());

        // Each crop becomes a REPEAT shader, so edges and center are tiled at their original pixel
        // size rather than stretched when the view is larger than the bitmap.
        topPaint.setShader(new BitmapShader(topBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        // BOTTOM Region
        srcRect.set(this.leftInset
                , bitmapHeight - this.bottomInset
                , bitmapWidth - this.rightInset
                , bitmapHeight);

        Bitmap bottomBmp = Bitmap.createBitmap(this.bitmap
                , srcRect.left, srcRect.top, srcRect.width(), srcRect.height());

        bottomPaint.setShader(new BitmapShader(bottomBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        // LEFT region
        srcRect.set(0
                , this.topInset
                , this.leftInset
                , bitmapHeight - this.bottomInset);

        Bitmap leftBmp = Bitmap.createBitmap(this.bitmap
                , srcRect.left, srcRect.top, srcRect.width(), srcRect.height());

        leftPaint.setShader(new BitmapShader(leftBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));


        // RIGHT Region
        srcRect.set(bitmapWidth - this.rightInset
                , this.topInset
                , bitmapWidth
                , bitmapHeight - this.bottomInset);

        Bitmap rightBmp = Bitmap.createBitmap(this.bitmap
                , srcRect.left, srcRect.top, srcRect.width(), srcRect.height());

        rightPaint.setShader(new BitmapShader(rightBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        // CENTER Region
        srcRect.set(this.leftInset
                , this.topInset
                , bitmapWidth - this.rightInset
                , bitmapHeight - this.bottomInset);

        Bitmap centerBmp = Bitmap.createBitmap(this.bitmap
                , srcRect.left, srcRect.top, srcRect.width(), srcRect.height());

        centerPaint.setShader(new BitmapShader(centerBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Until a bitmap is set, only the background is drawn.
        if(bitmap == null)
        {
            Log.i(getClass().getName(), "Bitmap not set yet");
            return;
        }

        // Drawing is skipped when opposite corners would meet or overlap in the view; for example,
        // left and right insets of 10 need a view wider than 20 pixels, or the middle spans would
        // be zero or negative.
        if( (this.leftInset+this.rightInset) >= this.getWidth()
                || (this.topInset + this.bottomInset) >= this.getHeight())
        {
            Log.i(getClass().getName(), "Kich co scale phai lon hon kich co bitmap! Hoac kich co CAP qua to so voi bitmap");
            return;
        }

        int bitmapWidth = this.bitmap.getWidth();
        int bitmapHeight = this.bitmap.getHeight();
        int scaleWidth = this.getWidth();
        int scaleHeight = this.getHeight();

        // ve cac goc

        // TOP-LEFT corner
        srcRect.set(0, 0, this.leftInset, this.topInset);
        // Corners map source to destination at the same size, so they are never scaled and only
        // their position follows the view size.
        dstRect.set(0, 0, this.leftInset, this.topInset);
        canvas.drawBitmap(this.bitmap, srcRect, dstRect, null);

        // TOP-RIGHT corner
        srcRect.set(bitmapWidth-this.rightInset
                , 0
                , bitmapWidth
                , this.topInset);

        // For a 30x30 bitmap with all insets 10 in a 100x60 view, this copies source x 20-30 to
        // view x 90-100.
        dstRect.set(scaleWidth - this.rightInset, 0
                , scaleWidth, this.topInset);

        canvas.drawBitmap(this.bitmap, srcRect, dstRect, null);

        // BOTTOM-LEFT corner
        srcRect.set(0, bitmapHeight - this.bottomInset
                , this.leftInset, bitmapHeight);

        dstRect.set(0, scaleHeight - this.bottomInset
                , this.leftInset, scaleHeight);

        canvas.drawBitmap(this.bitmap, srcRect, dstRect, null);

        // BOTTOM-RIGHT corner
        srcRect.set(bitmapWidth - this.rightInset
                , bitmapHeight - this.bottomInset
                , bitmapWidth
                , bitmapHeight);

        dstRect.set(scaleWidth - this.rightInset, scaleHeight - this.bottomInset
                , scaleWidth, scaleHeight);

        canvas.drawBitmap(this.bitmap, srcRect, dstRect, null);

        // A BitmapShader is anchored to canvas coordinates, so each region is drawn at the origin
        // after translating the canvas; this starts its tiling at the region's own corner. save
        // and restore undo each translation before the next region is drawn.
        canvas.save();
        // Ve TOP phan mo rong chinh giua
        dstRect.set(0, 0, scaleWidth-this.leftInset-this.rightInset, this.topInset);
        canvas.translate(this.leftInset, 0);
        // In the 100x60 example the top strip is an 80 by 10 rectangle starting at x 10.
        canvas.drawRect(dstRect, this.topPaint);
        canvas.restore();


        // Ve BOTTOM phan mo rong chinh giua
        canvas.save();
        dstRect.set(0, 0, scaleWidth - this.leftInset - this.rightInset, this.bottomInset);
        canvas.translate(this.leftInset, scaleHeight - this.bottomInset);
        canvas.drawRect(dstRect, this.bottomPaint);
        canvas.restore();

        // Ve LEFT phan mo rong giua
        canvas.save();
        dstRect.set(0, 0, this.leftInset, scaleHeight - this.topInset - this.bottomInset);
        canvas.translate(0, this.topInset);
        canvas.drawRect(dstRect, this.leftPaint);
        canvas.restore();

        // Ve RIGHT phan mo rong giua
        canvas.save();
        dstRect.set(0, 0, this.rightInset, scaleHeight - this.topInset - this.bottomInset);
        canvas.translate(scaleWidth - this.rightInset, this.topInset);
        canvas.drawRect(dstRect, this.rightPaint);
        canvas.restore();

        // Ve CENTER
        canvas.save();
        dstRect.set(0, 0, scaleWidth - this.leftInset - this.rightInset, scaleHeight - this.topInset - this.bottomInset );
        canvas.translate(this.leftInset, this.topInset);
        // In the same example the center fills 80 by 40 pixels starting at (10, 10).
        canvas.drawRect(dstRect, this.centerPaint);
        canvas.restore();


        setDrawingCacheEnabled(true);
    }



    public void setBitmap(Bitmap bitmap)
    {
        if(bitmap == null)
        {
            Log.i(getClass().getName(), "Bitmap is null");
            return;
        }

        int[] scaleInset = BitmapUtils.getNinePatchInsets(bitmap);

        // The insets array is read as left, top, right, bottom at indices 0 to 3.
        int leftInset = scaleInset[0];
        int rightInset = scaleInset[2];
        int topInset = scaleInset[1];
        int bottomInset = scaleInset[3];

        // Bo vien 1 pixel cua anh nine-patch
        Bitmap scale9Bmp = Bitmap.createBitmap(bitmap, 1, 1
                , bitmap.getWidth() - 2, bitmap.getHeight() - 2);

        // The one-pixel marker border is cut from every side first, so a 34x34 nine-patch image
        // becomes a 32x32 bitmap before it is sliced.
        setBitmapInsets(scale9Bmp, leftInset, rightInset, topInset, bottomInset);
    }

    public void setBitmapResource(int bitmapResourceID)
    {
        Drawable drawable = ContextCompat.getDrawable(getContext(), bitmapResourceID);
        // The cast needs the resource to resolve to a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

        setBitmap(bitmap);
    }
}
