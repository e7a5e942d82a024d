/*
 * Renders a decibel history as a line graph on a fixed 0 to 120 dB vertical scale. setHistoPoints
 * appends readings and requests a redraw. onDraw draws a border and a dB label every 20 dB, then
 * joins the readings with straight segments spread evenly across the width, with the list's last
 * reading at the right edge.
 */
package com.solvevia.decibel.decibel.history_log;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solvevia.decibel.R;
import app.audio.ResponseTimeReading;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryLogGraphView extends View
{
    Paint linePaint = null;
    TextPaint textPaint = null;
    Rect textBounds = new Rect();
    Rect clipRect = new Rect();

    private ArrayList<ResponseTimeReading> points = new ArrayList<ResponseTimeReading>();

    public HistoryLogGraphView(Context context)
    {
        super(context);
        initPaints();
    }

    public HistoryLogGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }


    void initPaints()
    {
        setBackgroundColor(Color.TRANSPARENT);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.gray));

        textPaint = new TextPaint();
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDEX_FONT_SIZE));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray));

        // Measures a single digit once so every dB label can be offset below its level by the same
        // text height.
        textPaint.getTextBounds("0", 0, 1, textBounds);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.getClipBounds(clipRect);
        canvas.drawColor(Color.TRANSPARENT);
        int pointCount = points.size();

        int width = getWidth();
        float height = getHeight();


        final float MAX_DB_HEIGHT = 120.0f;
        final float HEIGHT_CONST = height / MAX_DB_HEIGHT;

        int maxDecibelLevelScale = 120;
        int scale = 20;

        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
        linePaint.setStrokeWidth(4.0f);
        canvas.drawRect(clipRect, linePaint);

        // Vẽ nhãn mức decibel
        for(int decibelLevel = 0; decibelLevel <= maxDecibelLevelScale; decibelLevel += scale)
        {
            // At a height of 240, HEIGHT_CONST is 2, so the 20 dB label sits at y 200 and the 120
            // dB label at y 0; each is drawn one digit height plus 5 pixels below that y.
            int y = (int)(height -  (float)decibelLevel * HEIGHT_CONST);

            String decibelLevelStr = String.format(Locale.getDefault(), "%d", decibelLevel);

            canvas.drawText(decibelLevelStr, 10, (float)(y+textBounds.height()+5), textPaint);
        }

        // Returning here still leaves the border and labels on screen when there are no readings.
        if(pointCount == 0)
            return;

        linePaint.setStrokeWidth(3.0f);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.dark_gray));


        float xStart = width;
        float xEnd = 0;
        float dx = ((float)width)/pointCount;
        float y1, y2;

        y1 = height - points.get(pointCount-1).getDecibels()*HEIGHT_CONST;

        // The walk goes right to left from the last reading. With 3 readings and a width of 300,
        // dx is 100, so the first segment runs flat at the last reading's level from 300 to 200.
        // Later segments reach the middle reading at 100 and the first reading at 0.
        for(int i = 0; i < pointCount; i++)
        {
            xEnd = xStart-dx;
            y2 = height - points.get(pointCount-i-1).getDecibels()*HEIGHT_CONST;

            canvas.drawLine(xStart, y1, xEnd, y2, linePaint);
            xStart = xEnd;
            y1 = y2;
        }
    }


    public void setHistoPoints(ArrayList<ResponseTimeReading> points)
    {
        // Readings are appended, so calling this again adds to the points already drawn rather
        // than replacing them.
        this.points.addAll(points);
        invalidate();
    }
}
