package com.solvevia.decibel.decibel.history_log;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solvevia.decibel.R;
import static settings.HelpersKt.formatDuration;
import app.audio.ResponseTimeReading;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen history graph. It draws grid lines every 20 dB from 0 to 120 with labels, vertical
 * time marks with elapsed-time labels, and the decibel line with the newest point at the right
 * edge.
 */
public class HistoryLogFullscreenGraphView extends LinearLayout
{
    Paint linePaint = null;
    TextPaint textPaint = null;
    Rect textBounds = new Rect();
    Rect clipRect = new Rect();

    private ArrayList<ResponseTimeReading> points = new ArrayList<ResponseTimeReading>();

    public HistoryLogFullscreenGraphView(Context context)
    {
        super(context);
        initPaints();
    }

    public HistoryLogFullscreenGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }


    void initPaints()
    {
        // A ViewGroup skips onDraw while it has no background. Setting one, even a transparent
        // colour, is what makes onDraw run.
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

        // The height of "0" is the label offset below each grid line. The time-label measuring in
        // onDraw overwrites textBounds, so later frames offset the dB labels by the last time
        // label's height.
        textPaint.getTextBounds("0", 0, 1, textBounds);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.getClipBounds(clipRect);
        canvas.drawColor(Color.TRANSPARENT);

        int width = getWidth();
        int height = getHeight();


        final float MAX_DB_HEIGHT = 120.0f;
        // 120 dB maps to the full height. For example, a height of 600 gives 5 px per dB, so 60 dB
        // sits at y=300. Values above 120 fall above the top edge.
        final float HEIGHT_CONST = (float)height / MAX_DB_HEIGHT;

        int maxDecibelLevelScale = 120;
        int scale = 20;

        int pointCount = points.size();

        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        linePaint.setStrokeWidth(4.0f);
        canvas.drawRect(clipRect, linePaint);

        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        linePaint.setStrokeWidth(1.0f);

        // Vẽ các đường ngang theo mức decibel
        for(int decibelLevel = 0; decibelLevel <= maxDecibelLevelScale; decibelLevel += scale)
        {
            int y = (int)(height -  (float)decibelLevel * HEIGHT_CONST);
            canvas.drawLine(0, y, width, y, linePaint);

            String decibelLevelStr = String.format(Locale.getDefault(), "%d", decibelLevel);
            canvas.drawText(decibelLevelStr, 10, (float)(y+textBounds.height()+5), textPaint);
        }

        // Do thời gian tổng của tất cả lịch sử chênh lệch khá xa, ta cần chọn 1 thang thời gian
        // Trên 3600 giây vẽ đường chia cách xa 600 giây
        // Từ 900 giây vẽ đường chia cách xa 60 giây
        // Từ 300 giây vẽ đường chia cách xa 30 giây
        // Từ 60 giây vẽ đường chia cách xa 10 giây, còn lại cách xa 5 giây
        // Số lượng điểm trong time interval phải phủ hết chiều dài trục hoành

        if(pointCount == 0)
            return;

        float totalTimeInterval = 0;

        for(int i = 0; i < pointCount; i++)
            totalTimeInterval += points.get(i).getResponseTime();

        // Xác định khoảng chia thời gian
        float recordTimeInterval = 5.0f;
        if(totalTimeInterval > 3600.0f)
            recordTimeInterval = 600.0f;
        else if(totalTimeInterval >= 900.0f)
            recordTimeInterval = 60.0f;
        else if(totalTimeInterval >= 300.0f)
            recordTimeInterval = 30.0f;
        else if(totalTimeInterval >= 60.0f)
            recordTimeInterval = 10.0f;


        // Vẽ đường lên các điểm mốc thời gian, tính toán,vẽ và đặt label
        float lastRecordTimeMark = 0.0f;
        float timeInterval = 0.0f;
        float markX = 0.0f;
        float timeIntervalElapsed = 0.0f;

        for(int i = 0; i < pointCount; i++)
        {
            ResponseTimeReading point = points.get(i);
            timeInterval += point.getResponseTime();


            // A mark is placed only once the accumulated time reaches the spacing. Its x follows
            // the real accumulated time, so marks can be uneven. For example, with a total of 120
            // s, a spacing of 10 and a width of 600, a group that adds up to 10.5 s moves 52.5 px.
            // A final remainder below the spacing gets no mark.
            if(timeInterval >= recordTimeInterval)
            {
                timeIntervalElapsed += timeInterval;
                markX = lastRecordTimeMark + (timeInterval/(float)totalTimeInterval)*(float)width;
                timeInterval = 0.0f;
                lastRecordTimeMark = markX;
                canvas.drawLine(markX, 0, markX, height, linePaint);

                // Vẽ lab cho đường mốc
                String timeIntervalElapsedStr = formatDuration(timeIntervalElapsed);
                textPaint.getTextBounds(timeIntervalElapsedStr, 0, timeIntervalElapsedStr.length(), textBounds);
                canvas.drawText(timeIntervalElapsedStr, markX+2, height-5, textPaint);
            }
        }


        // Điều chỉnh 1 số giá trị tỉ lệ với kích thước màn hình
        float HF  = (float)height / MAX_DB_HEIGHT;


        // Vẽ các điểm biểu đồ
        linePaint.setStrokeWidth(3.0f);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.dark_gray));


        float xStart = width;
        float xEnd = 0;
        // Points are spaced evenly by index, not by their time intervals. The line matches the
        // time marks only when all intervals are equal. For example, a width of 600 with 200
        // points gives 3 px per point.
        float dx = (float)width/(float)pointCount;
        float y1, y2;

        // The first segment joins the newest point to itself, giving a flat step of width dx at
        // the right edge. The oldest point ends at x=0.
        y1 = height - points.get(pointCount-1).getDecibels()*HF;

        for(int i = 0; i < pointCount; i++)
        {
            xEnd = xStart-dx;
            y2 = height - points.get(pointCount-i-1).getDecibels()*HF;

            canvas.drawLine(xStart, y1, xEnd, y2, linePaint);
            xStart = xEnd;
            y1 = y2;
        }
    }


    public void setHistoPoints(ArrayList<ResponseTimeReading> points)
    {
        // Points are appended, so repeated calls accumulate rather than replace.
        this.points.addAll(points);
        invalidate();
    }
}
