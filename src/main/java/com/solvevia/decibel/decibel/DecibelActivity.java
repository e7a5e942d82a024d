/*
 * Runs the sound-level meter screen and builds its whole view tree in code, with no layout XML
 * beyond the root container. Microphone samples go from AudioRecorder to
 * DecibelMeter.processSamples. The meter reports back through updateMeasurements and
 * updateSpectrum, which drive the digit displays, level label, needle, gauge, scale chart, paged
 * graphs and a dosimeter. Saved sessions are kept as one serialized list in app storage and shown
 * in a swipeable list. Per-device microphone sensitivity is read from a Firebase node and stored
 * in SharedPreferences, and purchase flags on MainApplication decide which features, buttons and
 * upgrade prompts appear. The calls must run in order: loadLevelNames before setupLayout, then the
 * meter, applySettings and the recorder. onResume starts measuring and a one-second UI timer,
 * onPause stops both, and the Firebase listener lives from onStart to onStop.
 */
package com.solvevia.decibel.decibel;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solvevia.decibel.ActivityLifecycleTracker;
import com.solvevia.decibel.AppResources;
import com.solvevia.decibel.MainApplication;
import com.solvevia.decibel.R;
import com.solvevia.decibel.custom_controls.BaseActivity;
import com.solvevia.decibel.custom_controls.SPImageButton;
import com.solvevia.decibel.custom_controls.SPScale9ImageView;
import com.solvevia.decibel.custom_controls.ScreenFrameLayout;
import com.solvevia.decibel.decibel.audio.AudioRecorder;
import com.solvevia.decibel.decibel.audio.AudioSampleListener;
import com.solvevia.decibel.decibel.graphs.GraphPagerAdapter;
import com.solvevia.decibel.decibel.history_log.HistoryLogAdapter;
import com.solvevia.decibel.decibel.history_log.HistoryLogEntry;
import com.solvevia.decibel.decibel.history_log.HistoryLogItemTouchCallback;
import com.solvevia.decibel.decibel.history_log.HistoryLogListener;
import com.solvevia.decibel.decibel.insta_decibel.InstaDecibelActivity;
import com.solvevia.decibel.decibel.meter.DecibelMeter;
import com.solvevia.decibel.decibel.meter.DosimeterMeter;
import com.solvevia.decibel.decibel.meter.HistoryPoint;
import com.solvevia.decibel.decibel.meter.MeterDataListener;
import com.solvevia.decibel.decibel.meter.MeterStatusListener;
import com.solvevia.decibel.decibel.meter.MicSensitivityEntry;
import com.solvevia.decibel.decibel.views.DigitDisplay;
import com.solvevia.decibel.decibel.views.GaugeView;
import com.solvevia.decibel.decibel.views.ScaleChartView;
import com.solvevia.decibel.dialogs.HistoryLogFullscreenDialogFragment;
import com.solvevia.decibel.dialogs.RealLifeReferenceDialogFragment;
import com.solvevia.decibel.dialogs.SaveLogDialogFragment;
import com.solvevia.decibel.utils.BitmapUtils;
import com.solvevia.decibel.utils.DecibelFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for pager paging, clicks on the numbered controls, the
 * indicator radio group, the filter slider, lifecycle-tracker session events and the meter's
 * callbacks. Controls are given hard-coded integer ids with setId. Those same ids are matched in
 * onClick's switch and used in RelativeLayout rules, so changing one id means changing it in both
 * places.
 */
public class DecibelActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ActivityLifecycleTracker.ActivityLifecycleListener, SaveLogDialogFragment.SaveLogListener, MeterDataListener, MeterStatusListener {

    /**
     * Simple class name, used as the log tag for the sensitivity-load warning and the
     * unknown-click message in onClick.
     */
    final String tag = this.getClass().getSimpleName();

    //region member variables
    private TextView levelLabel = null;
    /**
     * Id 3. startMeasurement and stopMeasurement swap its background between the stop and start
     * images, so the picture shows which of those two methods ran last.
     */
    SPImageButton startStopButton = null;
    SPImageButton settingsButton = null;
    SPImageButton shareButton = null;
    SPImageButton resetButton = null;
    SPImageButton saveButton = null;
    SPImageButton calibrateButton = null;
    /**
     * Blinking badge pinned over the calibrate button's top-right corner. It is hidden once a
     * verified sensitivity is found or the calibration dialog has been opened; otherwise
     * uiRunnable blinks it every second.
     */
    ImageView calibrationWarningView = null;

    /**
     * Both are created near the end of setupLayout. The runnable reposts itself every second;
     * onResume removes any pending copy before posting, so only one loop runs, and onPause removes
     * it.
     */
    protected Handler uiHandler = null;
    protected Runnable uiRunnable = null;

    SPImageButton adButton = null;
    SPImageButton reportButton = null;
    SPImageButton instaButton = null;
    /**
     * Created only when the badge is due at layout time and stays null otherwise, which is why the
     * timer loop and openInstaDecibel test it for null.
     */
    Button newBadgeButton = null;

    private ViewPager graphPager = null;
    private RadioGroup indicatorGroup = null;
    private TextView graphNameLabel = null;
    /**
     * Supplies the pager pages and exposes the history, wave, spectrum and frequency graphs, which
     * the meter callbacks write into directly.
     */
    private GraphPagerAdapter graphAdapter = null;

    private ScaleChartView scaleChartView = null;
    private GaugeView gaugeView = null;

    private TextView unitLabel = null;
    private TextView durationLabel = null;
    private SeekBar filterSeekBar = null;

    /**
     * Three four-digit displays inside the top LED screen. The field names do not match what they
     * show; updateDigits decides which value goes where.
     */
    DigitDisplay mainDigits;
    DigitDisplay maxDigits;
    DigitDisplay avgDigits;
    /**
     * Sits above maxDigits on the left and reads AVG, or DOSE in TWA mode. Tapping it (id 7)
     * toggles the mode.
     */
    private TextView modeLabel = null;
    // Registered in onCreate, unregistered in onDestroy
    private ActivityLifecycleTracker lifecycleTracker = null;
    /**
     * Sits above avgDigits on the right and reads MAX, or TWA in TWA mode. Tapping it (id 8) asks
     * to reset the max value.
     */
    private TextView modeValueLabel = null;

    private Handler mainHandler = new Handler();
    private AudioRecorder audioRecorder = null;
    /**
     * Created in onCreate only after setupLayout, so it is null while the layout is built. Code
     * that setupLayout wires up must not touch it until callbacks fire.
     */
    public DecibelMeter decibelMeter = null;
    /**
     * Filled by loadLevelNames with 18 display strings. updateLevelLabel picks index 0 to 17, and
     * setupLayout shows entry 0 at start, so it must be loaded first.
     */
    private ArrayList<String> levelNames;

    /**
     * Receives every level sample from updateMeasurements and takes its standard, threshold and
     * doubling rate from applySettings. It is reset only by resetAllValues, not when a history
     * entry is saved.
     */
    private DosimeterMeter dosimeter;
    /**
     * When true, the side displays show dosimeter dose and TWA instead of average and max. Tapping
     * modeLabel or maxDigits flips it.
     */
    private boolean showTwa = false;

    /**
     * Float copies of the last values passed to updateMeasurements. saveHistoryEntry stores them
     * in each new history entry. resetAllValues zeroes only minValue and avgValue.
     */
    private float maxValue;
    private float minValue;
    private float avgValue;
    private float peakValue;

    /**
     * Gauge needle image that animateNeedle rotates about its bottom centre. handleView is the
     * bottom handle image; it also gives the target size for the screenshot animation in
     * saveHistoryEntry.
     */
    private ImageView needleView;
    private ImageView handleView;
    //endregion

    //--------------------------------------------------
    // region History Log
    private List<HistoryLogEntry> historyLogs = new ArrayList<>();
    /**
     * Built over the historyLogs list in setupLayout. Row add, remove and lookup all go through
     * it.
     */
    private HistoryLogAdapter historyAdapter;
    /**
     * Drives swipe actions on history rows, which reach the HistoryLogListener set up in
     * setupLayout. An item decoration also calls its onDraw on every list redraw.
     */
    private HistoryLogItemTouchCallback touchCallback = null;
    // endregion

    void loadHistoryLogs() {

        // A single file path despite the variable name; saveHistoryLogs writes to the same path.
        File historyLogDir = new File(getFilesDir(), "DecibelXHistoryLogs");

        try {
            final ObjectInputStream input = new ObjectInputStream(new FileInputStream(historyLogDir));
            // readObject returns the whole list in one go. The cast is unchecked, so the element
            // types are not verified here.
            historyLogs = (List<HistoryLogEntry>)input.readObject();
            input.close();

        }
        catch (StreamCorruptedException e) {
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole historyLogs field over the same file on every call, replacing what was
     * there. Callers invoke it after each row is added or removed. Entries must be Serializable
     * for writeObject to succeed. Failures are only printed and are never reported to the user.
     */
    void saveHistoryLogs() {

        File historyLogDir = new File(getFilesDir(), "DecibelXHistoryLogs");

        try {
            // Opening a FileOutputStream without the append flag creates the file or empties an
            // existing one before the new list is written.
            final FileOutputStream output = new FileOutputStream(historyLogDir);
            final ObjectOutputStream stream = new ObjectOutputStream(output);
            stream.writeObject(historyLogs);
            // Closing the object stream flushes buffered data and also closes the underlying file
            // stream.
            stream.close();
            if (!historyLogDir.exists()) {
                historyLogDir.mkdirs();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // region Firebase DB
    private DatabaseReference sensitivityRef;
    private ValueEventListener sensitivityListener;
    //endregion

    void setupLayout() {

        mainLayout = (RelativeLayout)findViewById(R.id.decibel_main_layout);
        mainLayout.setBackgroundColor(Color.WHITE);

        Drawable bkgDrawable = ContextCompat.getDrawable(this, R.drawable.tile_canvas);
        Bitmap bkgBmp = ((BitmapDrawable)bkgDrawable).getBitmap();
        // Wraps the tile bitmap in a new drawable so REPEAT tiling can be set on both axes. The
        // same drawable instance then serves as background for both the main layout and the
        // history list.
        BitmapDrawable bkgBmpDrawable = new BitmapDrawable(getResources(), bkgBmp);
        bkgBmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        mainLayout.setBackground(bkgBmpDrawable);

        // region History log list
        loadHistoryLogs();
        historyAdapter = new HistoryLogAdapter(historyLogs);
        RecyclerView historyLogRecyclerView = (RecyclerView) findViewById(R.id.decibel_history_log_layout);
        historyLogRecyclerView.setBackground(bkgBmpDrawable);
        historyLogRecyclerView.setHasFixedSize(true);
        historyLogRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyLogRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyLogRecyclerView.setAdapter(historyAdapter);

        // Routes swipe actions on a row. onDelete calls addHistoryEntry, which removes that row
        // and saves. onExport ignores the row and exports the meter's current data. onShare draws
        // the chosen row's histogram.
        touchCallback = new HistoryLogItemTouchCallback(new HistoryLogListener() {
            @Override
            public void onDelete(int position) {
                addHistoryEntry(position);
            }

            @Override
            public void onExpand(int position) {
                showHistoryFullscreen(position);
            }

            @Override
            public void onExport(int position) {
                exportData();
            }

            @Override
            public void onShare(int position) {
                shareGraphImage(position);
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(historyLogRecyclerView);

        // RecyclerView runs an item decoration's onDraw before it draws the rows, so whatever
        // touchCallback paints appears beneath the items on every redraw.
        historyLogRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                touchCallback.onDraw(c);
            }
        });
        // endregion

        // region Main layout
        contentLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, 999);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setClipChildren(false);
        mainLayout.addView(contentLayout);
        // endregion

        int horzMarginButtonScreen = (int)getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        int vertMarginButtonScreen = (int)getResources().getDimension(R.dimen.VERT_MARGIN_BTW_BUTTON_AND_SCREEN);
        int horzMarginBtwButtons = (int)getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTONS);
        int vertMarginLedScreen = (int)getResources().getDimension(R.dimen.STOPWATCH_VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER);

        Drawable buttonDrawable = ContextCompat.getDrawable(this, R.drawable.button_circle_small_light);
        Bitmap buttonBmp = ((BitmapDrawable)buttonDrawable).getBitmap();

        // Header height is half the small button bitmap's height plus the vertical margin above
        // and below. For example, a 120 px bitmap with a 16 px margin gives 60 + 32 = 92 px. It is
        // used as the top margin of the background panel and the graph frame.
        headerHeight = buttonBmp.getHeight() / 2 + vertMarginButtonScreen * 2;

        // region Background layer
        Drawable moduleDrawable = ContextCompat.getDrawable(this, R.drawable.tile_base);
        Bitmap moduleBmp = ((BitmapDrawable)moduleDrawable).getBitmap();

        SPScale9ImageView moduleImageView = new SPScale9ImageView(this);
        // Id 6 lets the scale chart align to the top of this background panel.
        moduleImageView.setId(6);
        moduleImageView.setBitmap(moduleBmp);
        RelativeLayout.LayoutParams moduleImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        moduleImageParams.topMargin = headerHeight;
        moduleImageView.setLayoutParams(moduleImageParams);

        contentLayout.addView(moduleImageView);
        // endregion

        // region settings button
        settingsButton = new SPImageButton(this);
        // Id 102 sends clicks to showSettings through onClick. The share button (id 103) is placed
        // to its left using this id.
        settingsButton.setId(102);
        Drawable settingsButtonDrawble = ContextCompat.getDrawable(this, R.drawable.button_circle_small_light);
        Bitmap settingsButtonBitmap = ((BitmapDrawable)settingsButtonDrawble).getBitmap();
        settingsButton.setBackgroundBitmap(settingsButtonBitmap);
        settingsButton.setIconBitmapId(R.drawable.icon_settings);
        settingsButton.setOnClickListener(this);

        RelativeLayout.LayoutParams settingsParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        settingsParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The layout height is half the bitmap height, matching the halving used for headerHeight.
        settingsParam.height = settingsButtonBitmap.getHeight() / 2;
        settingsParam.setMargins(0, vertMarginButtonScreen, horzMarginButtonScreen, 0);
        settingsButton.setLayoutParams(settingsParam);

        contentLayout.addView(settingsButton);
        // endregion

        //region share button
        shareButton = new SPImageButton(this);
        shareButton.setId(103);
        Drawable buttonSmallOnDrawable = ContextCompat.getDrawable(this, R.drawable.button_circle_small_light);
        Bitmap buttonSmallOnBmp = ((BitmapDrawable)buttonSmallOnDrawable).getBitmap();
        shareButton.setBackgroundBitmap(buttonSmallOnBmp);
        shareButton.setIconBitmapId(R.drawable.icon_share);
        shareButton.setOnClickListener(this);

        RelativeLayout.LayoutParams shareParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shareParam.addRule(RelativeLayout.LEFT_OF, settingsButton.getId());
        shareParam.setMargins(0, vertMarginButtonScreen, horzMarginBtwButtons, 0);
        shareButton.setLayoutParams(shareParam);

        contentLayout.addView(shareButton);
        // endregion

        // region info button
        SPImageButton infoButton = new SPImageButton(this);
        // Id 112 does not appear in onClick's switch. This button has its own listener, which
        // opens the reference dialog and logs an analytics event.
        infoButton.setId(112);
        Drawable infoButtonDrawable = ContextCompat.getDrawable(this, R.drawable.button_square_rounded_small_light);
        Bitmap infoButtonBitmap = ((BitmapDrawable)infoButtonDrawable).getBitmap();

        infoButton.setBackgroundBitmap(infoButtonBitmap);
        infoButton.setIconBitmapId(R.drawable.icon_info);

        RelativeLayout.LayoutParams infoParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParam.addRule(RelativeLayout.ALIGN_TOP, settingsButton.getId());
        infoParam.addRule(RelativeLayout.ALIGN_BOTTOM, settingsButton.getId());
        infoParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        infoParam.height = infoButtonBitmap.getHeight() / 2;
        infoParam.leftMargin = horzMarginBtwButtons;
        infoButton.setLayoutParams(infoParam);
        // The 0.75 scale shrinks only the drawing; RelativeLayout still measures the button at
        // full size, so neighbours keep their positions.
        infoButton.setScaleX(0.75f);
        infoButton.setScaleY(0.75f);

        contentLayout.addView(infoButton);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RealLifeReferenceDialogFragment fragment = RealLifeReferenceDialogFragment.newInstance();
                fragment.show(getFragmentManager(), "RealLifeReferenceDialogFragment");

                // analytics
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "real life ref");
                bundle.putString("content_type", "button");
                MainApplication.analytics.logEvent("select_content", bundle);
            }
        });
        // endregion

        // region decibel output label
        float labelSize = getResources().getDimension(R.dimen.DECIBEL_OUTPUT_FONT_SIZE);
        // This font is reused for the level label and both mode labels below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Eurostile LT Medium.ttf");

        levelLabel = new TextView(this);
        levelLabel.setId(14);
        levelLabel.setPaintFlags(levelLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        levelLabel.setTextColor(ContextCompat.getColor(this, R.color.DECIBEL_LABEL_COLOR));
        levelLabel.setTypeface(typeface);
        levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);
        levelLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Shows the first level name until the first measurement arrives; this needs levelNames to
        // be filled already.
        levelLabel.setText(levelNames.get(0));

        RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParam.addRule(RelativeLayout.RIGHT_OF, infoButton.getId());
        labelParam.addRule(RelativeLayout.ALIGN_TOP, infoButton.getId());
        labelParam.addRule(RelativeLayout.ALIGN_BOTTOM, infoButton.getId());
        labelParam.setMargins(horzMarginBtwButtons, 0, 0, 0);
        levelLabel.setLayoutParams(labelParam);

        contentLayout.addView(levelLabel);
        // endregion

        // region top screen
        int horzMarginLedScreen = (int)getResources().getDimension(R.dimen.STOPWATCH_HORZ_MARGIN_BTW_DOTLEDSCREEN_AND_SCREEN);

        Drawable ledScreenDrawable = ContextCompat.getDrawable(this, R.drawable.led_screen_hole_ninepatch);
        Bitmap ledScreenBmp = ((BitmapDrawable)ledScreenDrawable).getBitmap();

        // Four insets read from the nine-patch bitmap. The graph pager's setMargins call uses them
        // in the order left, top, right and bottom.
        int[] ledScreenMargins = BitmapUtils.getNinePatchMargins(ledScreenBmp);//9 patch margins

        ScreenFrameLayout screenFrameLayout = new ScreenFrameLayout(this);
        screenFrameLayout.setId(121);
        // The LED screen frame is fixed to the bitmap height minus two pixels and anchored to the
        // bottom. The gauge frame is later placed above it by its id, 121.
        RelativeLayout.LayoutParams screenFrameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ledScreenBmp.getHeight() - 2);
        screenFrameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        screenFrameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        screenFrameLayoutParams.height = ledScreenBmp.getHeight() - 2;
        screenFrameLayoutParams.setMargins(horzMarginLedScreen, 0, horzMarginLedScreen, vertMarginLedScreen);
        screenFrameLayout.setLayoutParams(screenFrameLayoutParams);
        contentLayout.addView(screenFrameLayout);

        // Main live-level display, four red digits. The negative left padding of one digit width
        // shifts its content one digit to the left.
        mainDigits = new DigitDisplay(this, 4, "decibel_digits_red");
        mainDigits.setId(9);
        RelativeLayout.LayoutParams digitParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        digitParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        digitParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        digitParam.setMargins(0, 0, 0, ledScreenMargins[3]);
        mainDigits.setLayoutParams(digitParam);
        mainDigits.setPadding(-(mainDigits.getDigitWidth()), 0, 0, 0);
        screenFrameLayout.addView(mainDigits);

        maxDigits = new DigitDisplay(this, 4, "decibel_digits_blue");
        maxDigits.setId(10);
        digitParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        digitParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        digitParam.addRule(RelativeLayout.ALIGN_BOTTOM, mainDigits.getId());
        // The left margin is the left inset minus half a digit width, so this display starts a
        // little inside the screen frame's left edge.
        digitParam.setMargins(ledScreenMargins[0] - maxDigits.getDigitWidth() / 2, 0, 0, 0);
        maxDigits.setLayoutParams(digitParam);
        // A tap here (id 10) toggles TWA mode, and a tap on avgDigits (id 11) asks to reset the
        // max value.
        maxDigits.setOnClickListener(this);
        screenFrameLayout.addView(maxDigits);

        avgDigits = new DigitDisplay(this, 4, "decibel_digits_blue");
        avgDigits.setId(11);
        digitParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        digitParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        digitParam.addRule(RelativeLayout.ALIGN_BOTTOM, mainDigits.getId());
        digitParam.setMargins(0, 0, ledScreenMargins[2], 0);
        avgDigits.setLayoutParams(digitParam);
        avgDigits.setOnClickListener(this);
        screenFrameLayout.addView(avgDigits);

        // region mode label
        float modeLabelSize = getResources().getDimension(R.dimen.DECIBEL_BOTTOM_LABEL_FONT_SIZE);
        modeValueLabel = new TextView(this);
        modeValueLabel.setId(8);
        modeValueLabel.setPaintFlags(modeValueLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        modeValueLabel.setTextColor(ContextCompat.getColor(this, R.color.LED_BLUE));
        modeValueLabel.setTypeface(typeface);
        modeValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, modeLabelSize);
        modeValueLabel.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams modeValueLabelParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        modeValueLabelParam.addRule(RelativeLayout.ALIGN_LEFT, avgDigits.getId());
        modeValueLabelParam.addRule(RelativeLayout.ALIGN_RIGHT, avgDigits.getId());
        modeValueLabelParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Each mode label spans the width of its digit display, is pushed right by one digit width
        // and sits 1.5 times the top inset from the top. For example, a 12 px inset gives an 18 px
        // top margin.
        modeValueLabelParam.setMargins(avgDigits.getDigitWidth(), (int)(ledScreenMargins[1] * 1.5), 0, 0);
        modeValueLabel.setLayoutParams(modeValueLabelParam);
        modeValueLabel.setOnClickListener(this);

        screenFrameLayout.addView(modeValueLabel);

        modeLabel = new TextView(this);
        modeLabel.setId(7);
        modeLabel.setPaintFlags(modeLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        modeLabel.setTextColor(ContextCompat.getColor(this, R.color.LED_BLUE));
        modeLabel.setTypeface(typeface);
        modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, modeLabelSize);
        modeLabel.setOnClickListener(this);
        modeLabel.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams modeLabelParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        modeLabelParam.addRule(RelativeLayout.ALIGN_LEFT, maxDigits.getId());
        modeLabelParam.addRule(RelativeLayout.ALIGN_RIGHT, maxDigits.getId());
        modeLabelParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        modeLabelParam.setMargins(maxDigits.getDigitWidth(), (int)(ledScreenMargins[1] * 1.5), 0, 0);
        modeLabel.setLayoutParams(modeLabelParam);

        screenFrameLayout.addView(modeLabel);

        // Can only run here, because it writes both mode labels and they have just been created.
        updateModeLabel();
        // endregion

        // endregion

        ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.led_screen_hole_ninepatch)).getBitmap();

        // region decibel gauge
        Drawable gaugeDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_gauge);
        Bitmap gaugeBmp = ((BitmapDrawable)gaugeDrawable).getBitmap();

        ScreenFrameLayout gaugeFrameLayout = new ScreenFrameLayout(this);
        gaugeFrameLayout.setId(123);
        // The gauge frame is the gauge bitmap's height plus the top inset, placed directly above
        // the LED screen frame.
        RelativeLayout.LayoutParams gaugeFrameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gaugeBmp.getHeight() + ledScreenMargins[1]);
        gaugeFrameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gaugeFrameLayoutParams.addRule(RelativeLayout.ABOVE, screenFrameLayout.getId());
        gaugeFrameLayoutParams.setMargins(horzMarginBtwButtons, 0, horzMarginBtwButtons, horzMarginBtwButtons);
        gaugeFrameLayout.setLayoutParams(gaugeFrameLayoutParams);
        contentLayout.addView(gaugeFrameLayout);

        ImageView gaugePlateImage = new ImageView(this);
        gaugePlateImage.setId(2001);
        gaugePlateImage.setImageBitmap(gaugeBmp);
        RelativeLayout.LayoutParams gaugeImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        gaugeImageParams.addRule(RelativeLayout.ALIGN_BOTTOM, gaugeFrameLayout.getId());
        gaugeImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gaugeImageParams.setMargins(0, 0, 0, 0);
        gaugePlateImage.setLayoutParams(gaugeImageParams);
        contentLayout.addView(gaugePlateImage);

        // Aligned to all four edges of the plate image so the drawn gauge sits exactly over it;
        // updateMeasurements feeds it level, min and average.
        gaugeView = new GaugeView(this);
        gaugeView.setId(13);
        RelativeLayout.LayoutParams gaugeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        gaugeParams.addRule(RelativeLayout.ALIGN_LEFT, gaugePlateImage.getId());
        gaugeParams.addRule(RelativeLayout.ALIGN_TOP, gaugePlateImage.getId());
        gaugeParams.addRule(RelativeLayout.ALIGN_RIGHT, gaugePlateImage.getId());
        gaugeParams.addRule(RelativeLayout.ALIGN_BOTTOM, gaugePlateImage.getId());
        gaugeView.setLayoutParams(gaugeParams);
        contentLayout.addView(gaugeView);
        // endregion

        // region unit label
        float unitLabelSize = getResources().getDimension(R.dimen.DECIBEL_UNIT_LABEL_FONT_SIZE);
        Typeface unitLabelTypeface = Typeface.createFromAsset(getAssets(), "fonts/Eurostile LT Medium.ttf");

        unitLabel = new TextView(this);
        unitLabel.setId(15);
        unitLabel.setPaintFlags(unitLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        unitLabel.setTextColor(ContextCompat.getColor(this, R.color.LED_BLUE));
        unitLabel.setTypeface(unitLabelTypeface);
        unitLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitLabelSize);
        unitLabel.setGravity(Gravity.CENTER);
        contentLayout.addView(unitLabel);

        // The stored filter index defaults to "3", the unweighted dB setting. parseInt throws if
        // the stored string is not a number. updateFilterLabel touches only unitLabel, so it can
        // run before the slider exists.
        int freqFilterIdx = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3"));
        updateFilterLabel(freqFilterIdx);
        // endregion

        // region duration label
        durationLabel = new TextView(this);
        // Takes its paint flags from unitLabel rather than from itself; both start as plain
        // TextViews.
        durationLabel.setPaintFlags(unitLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        durationLabel.setTextColor(ContextCompat.getColor(this, R.color.DECIBEL_DURATION_LABEL_COLOR));
        durationLabel.setTypeface(unitLabelTypeface);
        durationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitLabelSize);
        durationLabel.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        contentLayout.addView(durationLabel);

        RelativeLayout.LayoutParams durationLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        durationLabelParams.addRule(RelativeLayout.ALIGN_BOTTOM, gaugeFrameLayout.getId());
        durationLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, gaugeFrameLayout.getId());
        durationLabelParams.bottomMargin = (int)getResources().getDimension(R.dimen.DECIBEL_GRAPH_NAME_TOP_MARGIN);
        durationLabelParams.rightMargin = (int)getResources().getDimension(R.dimen.DECIBEL_GRAPH_NAME_RIGHT_MARGIN);
        durationLabel.setLayoutParams(durationLabelParams);
        // endregion

        Drawable handDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_hand);
        Bitmap handBmp = ((BitmapDrawable)handDrawable).getBitmap();

        // Bottom-aligned and centred on the gauge frame; animateNeedle later sets the pivot at the
        // bottom centre.
        needleView = new ImageView(this);
        needleView.setId(17);
        needleView.setImageBitmap(handBmp);

        RelativeLayout.LayoutParams needleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        needleParam.addRule(RelativeLayout.ALIGN_BOTTOM, gaugeFrameLayout.getId());
        needleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        needleParam.setMargins(0, 0, 0, 0);
        needleView.setLayoutParams(needleParam);

        contentLayout.addView(needleView);

        // region start/stop button
        Drawable stopDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_button_stop);
        Bitmap stopBmp = ((BitmapDrawable)stopDrawable).getBitmap();

        int startStopOffset = (screenFrameLayout.getLayoutParams().height - (stopBmp.getHeight() / 2)) / 2;

        int startStopSize = stopBmp.getWidth();

        startStopButton = new SPImageButton(this);
        startStopButton.setId(3);
        startStopButton.setOnClickListener(this);
        startStopButton.setBackgroundBitmap(stopBmp);

        RelativeLayout.LayoutParams startStopParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        startStopParam.addRule(RelativeLayout.ALIGN_BOTTOM, gaugeFrameLayout.getId());
        startStopParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The negative bottom margin of half the button width makes the button straddle the gauge
        // frame's bottom edge. For example, a 200 px wide bitmap gives a -100 px margin.
        startStopParam.setMargins(0, 0, 0, -startStopSize / 2);
        startStopButton.setLayoutParams(startStopParam);

        contentLayout.addView(startStopButton);

        // Built here because the rule reads startStopButton's id, and that field is null until
        // just above. This centres the unit label directly above the button.
        RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        unitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        unitParams.addRule(RelativeLayout.ABOVE, startStopButton.getId());
        unitLabel.setLayoutParams(unitParams);
        // endregion

        // region reset button
        resetButton = new SPImageButton(this);
        resetButton.setId(104);
        Drawable resetDrawable = ContextCompat.getDrawable(this, R.drawable.button_square_rounded_small_dark);
        Bitmap resetBmp = ((BitmapDrawable)resetDrawable).getBitmap();
        resetButton.setBackgroundBitmap(resetBmp);
        resetButton.setIconBitmapId(R.drawable.icon_reset);
        resetButton.setOnClickListener(this);

        RelativeLayout.LayoutParams resetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        resetParams.addRule(RelativeLayout.ALIGN_LEFT, gaugeFrameLayout.getId());
        resetParams.addRule(RelativeLayout.ABOVE, gaugeFrameLayout.getId());
        resetParams.topMargin = horzMarginBtwButtons / 2;
        resetParams.rightMargin = horzMarginBtwButtons;
        resetParams.bottomMargin = horzMarginBtwButtons / 2;
        resetButton.setLayoutParams(resetParams);

        contentLayout.addView(resetButton);
        // endregion

        // region save button
        saveButton = new SPImageButton(this);
        saveButton.setId(105);
        Drawable saveDrawable = ContextCompat.getDrawable(this, R.drawable.button_square_rounded_small_dark);
        Bitmap saveBmp = ((BitmapDrawable)saveDrawable).getBitmap();
        saveButton.setBackgroundBitmap(saveBmp);
        saveButton.setIconBitmapId(R.drawable.icon_save);
        saveButton.setOnClickListener(this);

        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        saveParams.addRule(RelativeLayout.ALIGN_TOP, resetButton.getId());
        saveParams.addRule(RelativeLayout.ALIGN_BOTTOM, resetButton.getId());
        saveParams.addRule(RelativeLayout.RIGHT_OF, resetButton.getId());
        saveParams.rightMargin = horzMarginBtwButtons;
        saveButton.setLayoutParams(saveParams);

        contentLayout.addView(saveButton);
        // endregion

        // region calibrate button
        calibrateButton = new SPImageButton(this);
        calibrateButton.setId(106);
        Drawable calibrateDrawable = ContextCompat.getDrawable(this, R.drawable.button_square_rounded_small_dark);
        Bitmap calibrateBmp = ((BitmapDrawable)calibrateDrawable).getBitmap();
        calibrateButton.setBackgroundBitmap(calibrateBmp);
        calibrateButton.setIconBitmapId(R.drawable.icon_calibrate);
        calibrateButton.setOnClickListener(this);

        RelativeLayout.LayoutParams calibrateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        calibrateParams.addRule(RelativeLayout.ALIGN_TOP, saveButton.getId());
        calibrateParams.addRule(RelativeLayout.ALIGN_BOTTOM, saveButton.getId());
        calibrateParams.addRule(RelativeLayout.RIGHT_OF, saveButton.getId());
        calibrateParams.rightMargin = horzMarginBtwButtons;
        calibrateButton.setLayoutParams(calibrateParams);
        contentLayout.addView(calibrateButton);

        // region calibration warning view
        calibrationWarningView = new ImageView(this);
        Drawable warningDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_calibration_warning);
        Bitmap warningBitmap = ((BitmapDrawable)warningDrawable).getBitmap();
        calibrationWarningView.setImageBitmap(warningBitmap);

        RelativeLayout.LayoutParams warningParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        warningParams.addRule(RelativeLayout.ALIGN_TOP, calibrateButton.getId());
        warningParams.addRule(RelativeLayout.ALIGN_RIGHT, calibrateButton.getId());
        // Negative margins of half the badge's size move it out past the calibrate button's
        // top-right corner so it straddles that corner.
        warningParams.rightMargin = -warningBitmap.getWidth() / 2;
        warningParams.topMargin = -warningBitmap.getHeight() / 2;
        calibrationWarningView.setLayoutParams(warningParams);

        contentLayout.addView(calibrationWarningView);
        // endregion
        // endregion

        // region new badge
        int numOpenedSession = PreferenceManager.getDefaultSharedPreferences(this).getInt("SETTINGS_NUM_OPENED_SESSIONS_KEY", 0);
        boolean isShownInstaNewNotice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_DECIBEL_IS_SHOWN_INSTA_NEW_NOTICE_KEY", false);

        boolean isToAddBadge = (numOpenedSession > 1 && !isShownInstaNewNotice);
        if (isToAddBadge) {
            newBadgeButton = new Button(this);
            newBadgeButton.setBackgroundResource(R.drawable.button_general_red_selector);
            newBadgeButton.setText(getResources().getString(R.string.IDS_NEW));
            newBadgeButton.setTextColor(Color.WHITE);
            newBadgeButton.setScaleX(0.5f);
            newBadgeButton.setScaleY(0.5f);
            contentLayout.addView(newBadgeButton);
        }
        // endregion

        uiHandler = new Handler();
        uiRunnable = new Runnable() {
            @Override
            public void run() {

                uiHandler.postDelayed(this, 1000);

                boolean isShownCalibrationNotice = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).getBoolean("SETTINGS_DECIBEL_IS_SHOWN_CALIBRATION_NOTICE_KEY", false);
                // These two early returns also skip the badge blinking further down, so the badge
                // blinks only while the calibration warning is still pending.
                if (isShownCalibrationNotice) {
                    return;
                }
                boolean hasFoundSensitivity = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).getBoolean("SETTINGS_DECIBEL_HAS_FOUND_MIC_SENSITIVITY_KEY", false);
                if (hasFoundSensitivity) {
                    return;
                }

                AlphaAnimation animation;
                // Fades out when the current alpha is above one half and fades in otherwise; each
                // fade lasts 500 ms, inside the one-second tick.
                if (calibrationWarningView.getAlpha() > 0.5f) {
                    animation = new AlphaAnimation(calibrationWarningView.getAlpha(), 0.0f);
                }
                else {
                    animation = new AlphaAnimation(calibrationWarningView.getAlpha(), 1.0f);
                }
                animation.setDuration(500);
                calibrationWarningView.startAnimation(animation);

                // region for new badge
                int numOpenedSession = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).getInt("SETTINGS_NUM_OPENED_SESSIONS_KEY", 0);
                boolean isShownInstaNewNotice = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).getBoolean("SETTINGS_DECIBEL_IS_SHOWN_INSTA_NEW_NOTICE_KEY", false);
                // Repeats the creation-time conditions and adds a null check, because the button
                // exists only if it was created in setupLayout.
                boolean isToShowBadge = (numOpenedSession > 1 && !isShownInstaNewNotice && newBadgeButton != null);

                if (isToShowBadge) {
                    AlphaAnimation a;
                    if (newBadgeButton.getAlpha() > 0.5f) {
                        a = new AlphaAnimation(newBadgeButton.getAlpha(), 0);
                    }
                    else {
                        a = new AlphaAnimation(newBadgeButton.getAlpha(), 1);
                    }
                    a.setDuration(1000);
                    newBadgeButton.startAnimation(a);
                }
                // endregion
            }
        };

        // Sets the starting visibility of the warning. onStart's Firebase listener may change it
        // again later.
        boolean isShownCalibrationNotice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_DECIBEL_IS_SHOWN_CALIBRATION_NOTICE_KEY", false);
        boolean hasFoundSensitivity = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_DECIBEL_HAS_FOUND_MIC_SENSITIVITY_KEY", false);
        if (isShownCalibrationNotice || hasFoundSensitivity) {
            calibrationWarningView.setVisibility(View.INVISIBLE);
        }

        // region ad button
        if (!MainApplication.isAdFree && !MainApplication.isProVersion) {
            adButton = new SPImageButton(this);
            adButton.setId(107);
            Drawable adDrawable = ContextCompat.getDrawable(this, R.drawable.button_square_rounded_small_dark);
            Bitmap adBmp = ((BitmapDrawable)adDrawable).getBitmap();
            adButton.setBackgroundBitmap(adBmp);
            adButton.setIconBitmapId(R.drawable.icon_ad);
            adButton.setOnClickListener(this);

            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_TOP, saveButton.getId());
            adParams.addRule(RelativeLayout.ALIGN_BOTTOM, saveButton.getId());
            adParams.addRule(RelativeLayout.RIGHT_OF, calibrateButton.getId());
            adParams.rightMargin = horzMarginBtwButtons;
            adButton.setLayoutParams(adParams);

            contentLayout.addView(adButton);
        }
        // endregion

        // region graph frame
        Drawable graphFrameDrawable = ContextCompat.getDrawable(this, R.drawable.led_screen_hole_ninepatch);
        Bitmap graphFrameBmp = ((BitmapDrawable)graphFrameDrawable).getBitmap();

        SPScale9ImageView graphFrame = new SPScale9ImageView(this);
        graphFrame.setId(4); // id 4 is the nine-patch graph frame
        graphFrame.setBitmap(graphFrameBmp);
        RelativeLayout.LayoutParams graphFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        graphFrameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        graphFrameParams.addRule(RelativeLayout.ABOVE, resetButton.getId());
        // The graph frame runs from the top, below the header plus the LED margin, down to just
        // above the reset button row.
        graphFrameParams.setMargins(horzMarginBtwButtons, headerHeight + vertMarginLedScreen, horzMarginBtwButtons, 0);
        graphFrame.setLayoutParams(graphFrameParams);

        contentLayout.addView(graphFrame);
        // endregion

        // region graph pager and adapter
        graphAdapter = new GraphPagerAdapter(this);
        graphPager = new ViewPager(this);
        graphPager.setAdapter(graphAdapter);
        graphPager.addOnPageChangeListener(this);
        RelativeLayout.LayoutParams graphPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        graphPagerParams.addRule(RelativeLayout.ALIGN_LEFT, graphFrame.getId());
        graphPagerParams.addRule(RelativeLayout.ALIGN_TOP, graphFrame.getId());
        graphPagerParams.addRule(RelativeLayout.ALIGN_RIGHT, graphFrame.getId());
        graphPagerParams.addRule(RelativeLayout.ALIGN_BOTTOM, graphFrame.getId());
        // The pager fills the frame minus its nine-patch insets, so the pages sit inside the
        // frame's border.
        graphPagerParams.setMargins(ledScreenMargins[0], ledScreenMargins[1], ledScreenMargins[2], ledScreenMargins[3]);

        graphPager.setLayoutParams(graphPagerParams);
        contentLayout.addView(graphPager);
        // endregion

        // region graph name label
        graphFrame.bringToFront();
        float gnSize = getResources().getDimension(R.dimen.DECIBEL_GRAPH_NAME_FONT_SIZE);
        Typeface graphNameTypeface = Typeface.createFromAsset(getAssets(), "fonts/Eurostile LT Demi.ttf");

        graphNameLabel = new TextView(this);
        graphNameLabel.setId(16);
        graphNameLabel.setPaintFlags(graphNameLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        graphNameLabel.setTextColor(ContextCompat.getColor(this, R.color.DECIBEL_GRAPH_NAME_COLOR));
        graphNameLabel.setTypeface(graphNameTypeface);
        graphNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, gnSize);
        graphNameLabel.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // Starts with page 0's title. onPageSelected keeps it in step, and the sample callback in
        // onCreate feeds the wave graph only while this text equals "WAVE".
        graphNameLabel.setText(graphAdapter.getPageTitle(0));

        contentLayout.addView(graphNameLabel);

        RelativeLayout.LayoutParams graphNameLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        graphNameLabelParams.addRule(RelativeLayout.ALIGN_TOP, graphFrame.getId());
        graphNameLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, graphFrame.getId());
        graphNameLabelParams.topMargin = (int)getResources().getDimension(R.dimen.DECIBEL_GRAPH_NAME_TOP_MARGIN);
        graphNameLabelParams.rightMargin = (int)getResources().getDimension(R.dimen.DECIBEL_GRAPH_NAME_RIGHT_MARGIN);
        graphNameLabel.setLayoutParams(graphNameLabelParams);
        // endregion

        // region indicators
        indicatorGroup = new RadioGroup(this);
        indicatorGroup.setOnCheckedChangeListener(this);
        indicatorGroup.setOrientation(RadioGroup.HORIZONTAL);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorParams.addRule(RelativeLayout.ALIGN_TOP, graphFrame.getId());
        indicatorParams.topMargin = (int)getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDICATOR_TOP_MARGIN);
        indicatorGroup.setLayoutParams(indicatorParams);
        contentLayout.addView(indicatorGroup);

        // Adds one radio button per pager page, with ids 1000 + i and a right margin on every
        // button except the last. The first button starts checked to match page 0.
        for (int i = 0; i < graphPager.getAdapter().getCount(); i++) {
            RadioButton indicatorButton = new RadioButton(this);

            DecibelFormat.styleIndicatorButton(this, indicatorButton);
            indicatorButton.setId(1000 + i);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (i != graphPager.getAdapter().getCount() - 1) {
                buttonParams.rightMargin = (int)getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDICATOR_RIGHT_MARGIN);
            }
            indicatorButton.setLayoutParams(buttonParams);
            indicatorGroup.addView(indicatorButton);
            if (i == 0) {
                indicatorButton.setChecked(true);
            }
        }
        // endregion

        // region frequency filter layout
        Drawable sldFltBkgDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_slider_filter_bkg);
        Bitmap sldFltBkgBmp = ((BitmapDrawable)sldFltBkgDrawable).getBitmap();

        ImageView sldFltBkgImage = new ImageView(this);
        sldFltBkgImage.setId(108);
        sldFltBkgImage.setImageBitmap(sldFltBkgBmp);
        RelativeLayout.LayoutParams sldFltBkgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sldFltBkgParam.addRule(RelativeLayout.ALIGN_RIGHT, gaugeFrameLayout.getId());
        sldFltBkgParam.addRule(RelativeLayout.ALIGN_TOP, resetButton.getId());
        sldFltBkgParam.addRule(RelativeLayout.ALIGN_BOTTOM, resetButton.getId());

        sldFltBkgImage.setLayoutParams(sldFltBkgParam);

        contentLayout.addView(sldFltBkgImage);

        int textSize = (int)getResources().getDimension(R.dimen.DECIBEL_FILTER_LABEL_FONT_SIZE);

        int color = ContextCompat.getColor(this, R.color.LED_BLUE);

        filterSeekBar = new SeekBar(this);

        // The thumb starts with the letter "Z"; updateFilterThumb replaces it whenever the filter
        // changes.
        BitmapDrawable thumb = DecibelFormat.createLabeledDrawable(this, R.drawable.decibel_slider_filter_handle, "Z", textSize, color);
        filterSeekBar.setThumb(thumb);

        // Four stops, 0 to 3, which updateFilterLabel shows as A, B, C and plain dB. The listener
        // is attached further down, so these starting setProgress calls fire no callback;
        // applySettings later moves the slider to the stored filter.
        filterSeekBar.setMax(3);

        filterSeekBar.setProgress(3);
        if (MainApplication.isProVersion || MainApplication.isWeightingsUnlocked) {
            filterSeekBar.setProgress(0);
        }

        // setSplitTrack exists only from API 21. Turning it off stops the track from being cut
        // around the thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filterSeekBar.setSplitTrack(false);
        }
        // A transparent progress drawable hides the track, so only the background image and the
        // lettered thumb show.
        filterSeekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        filterSeekBar.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams sliderParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sliderParam.addRule(RelativeLayout.ALIGN_LEFT, sldFltBkgImage.getId());
        sliderParam.addRule(RelativeLayout.ALIGN_TOP, sldFltBkgImage.getId());
        sliderParam.addRule(RelativeLayout.ALIGN_RIGHT, sldFltBkgImage.getId());
        sliderParam.addRule(RelativeLayout.ALIGN_BOTTOM, sldFltBkgImage.getId());

        filterSeekBar.setLayoutParams(sliderParam);

        contentLayout.addView(filterSeekBar);
        // endregion

        // region upgrade button
        if (!MainApplication.isProVersion && !MainApplication.isAdFree) {
            upgradeButton = new SPImageButton(this);
            upgradeButton.setId(100);
            Drawable upgradeDrawable = ContextCompat.getDrawable(this, R.drawable.button_rect_rounded_red_dark);
            Bitmap upgradeBmp = ((BitmapDrawable) upgradeDrawable).getBitmap();
            upgradeButton.setBackgroundBitmap(upgradeBmp);
            upgradeButton.setIconBitmapId(R.drawable.icon_upgrade);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeToPro();
                }
            });

            RelativeLayout.LayoutParams upgradeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            upgradeParams.addRule(RelativeLayout.ALIGN_TOP, resetButton.getId());
            upgradeParams.addRule(RelativeLayout.ALIGN_BOTTOM, resetButton.getId());
            upgradeParams.addRule(RelativeLayout.LEFT_OF, sldFltBkgImage.getId());
            upgradeParams.rightMargin = horzMarginBtwButtons;
            upgradeButton.setLayoutParams(upgradeParams);
            upgradeButton.setVisibility(MainApplication.isAdFree ? View.GONE : View.VISIBLE);

            contentLayout.addView(upgradeButton);
        }
        // endregion

        // region report button
        reportButton = new SPImageButton(this);
        reportButton.setId(110);
        Drawable reportDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_button_below_start_stop);
        Bitmap reportBmp = ((BitmapDrawable)reportDrawable).getBitmap();
        // Flipped so the report button mirrors the insta button on the other side of start/stop.
        // Each overlaps the start/stop button by a quarter of its bitmap height.
        reportBmp = BitmapUtils.flipHorizontal(reportBmp);
        reportButton.setBackgroundBitmap(reportBmp);
        reportButton.setIconBitmapId(R.drawable.decibel_icon_report);
        reportButton.setOnClickListener(this);

        RelativeLayout.LayoutParams reportParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        reportParams.addRule(RelativeLayout.LEFT_OF, startStopButton.getId());
        reportParams.addRule(RelativeLayout.ALIGN_TOP, startStopButton.getId());
        reportParams.addRule(RelativeLayout.ALIGN_BOTTOM, startStopButton.getId());
        reportParams.rightMargin = -reportBmp.getHeight() / 4;
        reportButton.setLayoutParams(reportParams);

        contentLayout.addView(reportButton);
        // endregion

        // region insta button
        instaButton = new SPImageButton(this);
        instaButton.setId(111);
        Drawable instaDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_button_below_start_stop);
        Bitmap instaBmp = ((BitmapDrawable)instaDrawable).getBitmap();
        instaButton.setBackgroundBitmap(instaBmp);
        instaButton.setIconBitmapId(R.drawable.decibel_icon_instadecibel);
        instaButton.setOnClickListener(this);

        RelativeLayout.LayoutParams instaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        instaParams.addRule(RelativeLayout.RIGHT_OF, startStopButton.getId());
        instaParams.addRule(RelativeLayout.ALIGN_TOP, startStopButton.getId());
        instaParams.addRule(RelativeLayout.ALIGN_BOTTOM, startStopButton.getId());
        instaParams.leftMargin = -instaBmp.getHeight() / 4;
        instaButton.setLayoutParams(instaParams);

        contentLayout.addView(instaButton);
        // endregion

        if (isToAddBadge) {
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            newParams.addRule(RelativeLayout.ALIGN_TOP, instaButton.getId());
            newParams.addRule(RelativeLayout.ALIGN_RIGHT, instaButton.getId());
            newParams.rightMargin = -40;
            newParams.topMargin = -5;
            newBadgeButton.setLayoutParams(newParams);

            newBadgeButton.bringToFront();
        }

        // region scale chart
        scaleChartView = new ScaleChartView(this);
        scaleChartView.setId(12);
        int heightScalechart = (int)getResources().getDimension(R.dimen.DECIBEL_SCALE_CHART_HEIGHT);
        RelativeLayout.LayoutParams scaleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightScalechart);
        // Aligned to the top of the background panel plus the bar-spacing dimension, with a fixed
        // height from resources.
        scaleParams.addRule(RelativeLayout.ALIGN_TOP, moduleImageView.getId());
        int topMargin = (int)getResources().getDimension(R.dimen.DECIBEL_SCALE_CHART_BAR_SPACING);
        scaleParams.topMargin = topMargin;
        scaleChartView.setLayoutParams(scaleParams);
        contentLayout.addView(scaleChartView);
        // endregion

        startStopButton.bringToFront();
        calibrationWarningView.bringToFront();

        // region icon handle
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.decibel_handle);
        Bitmap iconBmp = ((BitmapDrawable)iconDrawable).getBitmap();

        handleView = new ImageView(this);
        handleView.setScaleType(ImageView.ScaleType.CENTER);
        handleView.setImageBitmap(iconBmp);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative margin lets the handle hang a quarter of its height below the bottom edge.
        iconParams.bottomMargin = -iconBmp.getHeight() / 4;
        handleView.setLayoutParams(iconParams);

        contentLayout.addView(handleView);
        // endregion

        mainDigits.setNumber(0);
        maxDigits.setNumber(0);
        avgDigits.setNumber(0);
    }

    /**
     * Order matters here: level names come before the layout, the meter comes after the layout but
     * before applySettings, and the recorder is created before the permission check that starts
     * it. Orientation is locked to portrait before super.onCreate.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decibel);

        dosimeter = new DosimeterMeter(this);

        // Registered with both the application and the component callbacks, and kept in a field so
        // onDestroy can unregister the same instance.
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(this);
        lifecycleTracker = tracker;
        registerLifecycleTracker(tracker);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MainApplication.getInstance().setCurrentActivity(this);

        loadLevelNames();
        setupLayout();

        // The casts choose the two setListener overloads, registering the activity as both status
        // and data listener. applySettings then needs the meter, the dosimeter and the slider, all
        // of which exist by now.
        decibelMeter = new DecibelMeter();
        decibelMeter.setListener((MeterStatusListener)this);
        decibelMeter.setListener((MeterDataListener)this);
        applySettings();

        audioRecorder = new AudioRecorder(this, new AudioSampleListener() {
            @Override
            public void onSamples(short[] samples) {
                // Each block of 16-bit samples goes to the meter. The wave graph is updated only
                // while the WAVE page is the visible one.
                decibelMeter.processSamples(samples);
                if (graphNameLabel.getText().equals("WAVE")) {
                    graphAdapter.waveGraph.update(samples);
                }
            }
        });

        // Starts recording at once if permission is already granted; otherwise it shows a
        // rationale or a system request. onResume repeats this check through startMeasurement.
        requestRecordAudioPermission();

        sensitivityRef = FirebaseDatabase.getInstance().getReference().child("microphone_sensitivities");

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", this.getClass().getSimpleName());
        MainApplication.analytics.logEvent("change_screen", bundle);

        // Reads the session counter, stores it plus one, and shows the upgrade dialog when the
        // value read was at least 1 and no purchase flag is set. For example, on a first launch it
        // reads 0, shows nothing and stores 1; on the next launch it reads 1 and shows the dialog.
        int numSession = PreferenceManager.getDefaultSharedPreferences(this).getInt("SETTINGS_NUM_OPENED_SESSIONS_KEY", 0);
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putInt("SETTINGS_NUM_OPENED_SESSIONS_KEY", numSession + 1);
        prefsEditor.apply();

        if (numSession >= 1 && !MainApplication.isProVersion && !MainApplication.isHistoryUnlocked && !MainApplication.isWeightingsUnlocked && !MainApplication.isAdFree) {
            showUpgradeDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every change to the sensitivities node. It scans all entries for the current
        // device and updates the meter, preferences and warning badge.
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean isFound = false;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    MicSensitivityEntry entry = child.getValue(MicSensitivityEntry.class);
                    // An entry matches only when manufacturer and model both equal this device's,
                    // ignoring case, and the entry is marked verified.
                    if (entry != null && entry.manufacturer.equalsIgnoreCase(Build.MANUFACTURER) && entry.model.equalsIgnoreCase(Build.MODEL) && entry.verified) {
                        // Every matching entry is applied in turn, so when several match the last
                        // one wins.
                        decibelMeter.setMicSensitivity((double) entry.sensitivity);

                        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).edit();
                        prefsEditor.putBoolean("SETTINGS_DECIBEL_HAS_FOUND_MIC_SENSITIVITY_KEY", true);
                        prefsEditor.putFloat("SETTINGS_DECIBEL_MIC_SENSITIVITY_VALUE_KEY", entry.sensitivity);
                        prefsEditor.apply();

                        calibrationWarningView.setVisibility(View.INVISIBLE);
                        isFound = true;
                    }
                }

                // With no match, sensitivity goes back to 0 and the stored flag is cleared, and
                // the warning reappears unless the calibration notice has already been seen.
                if (!isFound) {
                    decibelMeter.setMicSensitivity(0.0);

                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).edit();
                    prefsEditor.putBoolean("SETTINGS_DECIBEL_HAS_FOUND_MIC_SENSITIVITY_KEY", false);
                    prefsEditor.putFloat("SETTINGS_DECIBEL_MIC_SENSITIVITY_VALUE_KEY", 0.0f);
                    prefsEditor.apply();

                    boolean isShownCalibrationNotice = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).getBoolean("SETTINGS_DECIBEL_IS_SHOWN_CALIBRATION_NOTICE_KEY", false);
                    if (!isShownCalibrationNotice) {
                        calibrationWarningView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is only logged; the meter and preferences keep their previous
                // values.
                Log.w(tag, "load sensitivities: onCancelled", databaseError.toException());
            }
        };
        // Added on each onStart and stored so onStop can remove exactly this instance.
        sensitivityRef.addValueEventListener(listener);
        sensitivityListener = listener;
    }

    /**
     * applySettings runs on every resume so changes made in the settings screen take effect. The
     * runnable is removed before it is posted so repeated resumes do not stack timers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startMeasurement();
        applySettings();
        uiHandler.removeCallbacks(uiRunnable);
        uiHandler.postDelayed(uiRunnable, 1000);
    }

    /**
     * Stops the recorder and the UI timer before the base class pauses.
     */
    @Override
    protected void onPause() {
        stopMeasurement();
        uiHandler.removeCallbacks(uiRunnable);
        super.onPause();
    }

    /**
     * Detaches the Firebase listener so no updates arrive while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (sensitivityListener != null) {
            sensitivityRef.removeEventListener(sensitivityListener);
        }
    }

    /**
     * Unregisters the tracker from both the application and the component callbacks; the null
     * check covers the case where onCreate never set it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleTracker != null) {
            MainApplication.getInstance().unregisterActivityLifecycleCallbacks(lifecycleTracker);
            unregisterComponentCallbacks(lifecycleTracker);
        }
    }

    // region permission
    private static final String[] storagePermissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * If permission is granted the recorder starts now; otherwise control moves to the rationale
     * or system-request path.
     */
    private void requestRecordAudioPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            audioRecorder.start();
        }
        else {
            showRecordAudioRationale();
        }
    }

    private void showRecordAudioRationale() {

        // When the platform says a rationale is due, an indefinite snackbar with a settings action
        // is shown instead of a request. Otherwise the system dialog is requested with code 13,
        // which onRequestPermissionsResult handles.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Snackbar.make(contentLayout, getResources().getString(R.string.IDS_MICROPHONE_PERMISSION_REQUIRED_MESSAGE), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.IDS_SETTINGS), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DecibelFormat.openAppSettings(DecibelActivity.this);
                        }
                    })
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 13);
        }
    }

    private void showStoragePermissionRationale() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mainLayout, getResources().getString(R.string.IDS_WRITE_EXTERNAL_STRAGE_PERMISSION_REQUIRED_MESSAGE), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.IDS_SETTINGS), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DecibelFormat.openAppSettings(DecibelActivity.this);
                        }
                    })
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(this, storagePermissions, 96);
        }
    }

    /**
     * Starts the recorder only for code 13 with a granted first result. An empty result array, as
     * when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                audioRecorder.start();
            }
        }
    }
    // endregion

    void showUpgradeDialog() {
        // Skips showing the dialog while the activity is finishing, because a dialog cannot be
        // attached to a window that is going away.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(getResources().getString(R.string.IDS_UPGRADE_PRO_TITLE))
                .setMessage(getResources().getString(R.string.IDS_UPGRADE_PRO_MESSAGE))
                .setPositiveButton(getResources().getString(R.string.IDS_YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the pro app's store listing through a market URI and falls back to
                        // a web URL when nothing handles that scheme. In either case the choice is
                        // then logged to analytics.
                        Uri uri = Uri.parse("market://details?id=com.example.decibel10pro");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                                Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.decibel10pro")));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", "Chose YES Upgrade PRO at launch");
                        bundle.putString("content_type", "button");
                        MainApplication.analytics.logEvent("select_content", bundle);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.IDS_NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", "Chose NO Upgrade PRO at launch");
                        bundle.putString("content_type", "button");
                        MainApplication.analytics.logEvent("select_content", bundle);

                    }
                })
                .setIcon(R.drawable.icon_decibel);

        builder.show();
    }

    /**
     * Builds resource names IDS_DECIBEL_LEVEL_NAME_1 to _18, resolves each through
     * DecibelFormat.getResourceId against AppResources.Strings, and stores the text. The 18
     * entries match indices 0 to 17 in updateLevelLabel.
     */
    void loadLevelNames() {

        levelNames = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            String levelName = String.format(Locale.getDefault(), "IDS_DECIBEL_LEVEL_NAME_%d", i + 1);
            int resId = DecibelFormat.getResourceId(levelName, AppResources.Strings.class);
            levelNames.add(getResources().getString(resId));
        }
    }

    /**
     * Whether the recorder is currently running decides which way the toggle goes.
     */
    void startOrStopMeasurementToggle() {
        if (!audioRecorder.isRecording()) {
            startMeasurement();
        }
        else {
            stopMeasurement();
        }
    }

    /**
     * The permission check may only show a request, yet the button switches to the stop image
     * whether or not recording actually started.
     */
    void startMeasurement() {

        requestRecordAudioPermission();

        Drawable drawable = getResources().getDrawable(R.drawable.decibel_button_stop);

        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        startStopButton.setBackgroundBitmap(bitmap);
    }

    void stopMeasurement() {

        // Stops the recorder and shows the start image; this is called from onPause, onBackPressed
        // and the toggle.
        audioRecorder.stop();

        Drawable drawable = getResources().getDrawable(R.drawable.decibel_button_start);
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        startStopButton.setBackgroundBitmap(bitmap);
    }

    /**
     * On Yes, the meter's max is reset and avgDigits is set to 0, because outside TWA mode that
     * right-hand display shows the max. The next update repaints it from the meter.
     */
    void confirmResetMaxValues() {

        AlertDialog.Builder alert;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            alert = new AlertDialog.Builder(this);
        }

        String stateMessage = getResources().getString(R.string.IDS_RESET_MAX_VALUE_ASKING) +  "\n\n" + getResources().getString(R.string.IDS_DO_YOU_WANT_TO_CONTINUE);

        alert.setTitle(getResources().getString(R.string.IDS_CONFIRMATION)).setMessage(stateMessage).setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                decibelMeter.resetMax();
                avgDigits.setNumber(0);
            }
        })
                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }).show();
    }

    /**
     * Builds a fixed-width text table 24 characters wide. Each row pads between key and value so
     * the value ends at column 24. For example, "Min: " (5 characters) and "42.5" (4 characters)
     * get 15 spaces. When key and value are longer than 24, the loop adds no padding and the row
     * runs longer.
     */
    void showSummaryReport() {

        // build summary report
        String reportStr = "";
        // The report opens with a blank line before the first separator.
        reportStr += "" + "\n";

        // separator line
        for (int i = 0; i < 24; i++) {
            reportStr += "-";
        }
        reportStr += "\n";

        // duration
        String key = "Duration: ";
        String value = DecibelFormat.formatDuration(decibelMeter.getDuration());
        reportStr += key;
        int numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        for (int i = 0; i < 24; i++) {
            reportStr += "-";
        }
        reportStr += "\n";

        // flat, A, B, C
        String freqFilterIndexString = PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3");
        // Stored index 0, 1 or 2 maps to A, B or C; any other value, including the default "3",
        // reports Z.
        String freqFilterStr = "Z";
        if (freqFilterIndexString.equals("0")) {
            freqFilterStr = "A";
        }
        else if (freqFilterIndexString.equals("1")) {
            freqFilterStr = "B";
        }
        else if (freqFilterIndexString.equals("2")) {
            freqFilterStr = "C";
        }

        key = "Weighting Type: ";
        value = freqFilterStr;
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        // slow, fast
        String responseTimeIndex = PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", "1");
        // "1" reads FAST and anything else SLOW, matching applySettings, where "1" gives the 0.2
        // factor and other values 0.5.
        String responseTimeStr = "SLOW";
        if (responseTimeIndex.equals("1")) {
            responseTimeStr = "FAST";
        }
        key = "Response Time: ";
        value = responseTimeStr;
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        // calibration
        key = "Calibration: ";
        // The raw stored calibration string is shown as it is, with "0" as the default.
        value = PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "0");
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        for (int i = 0; i < 24; i++) {
            reportStr += "-";
        }
        reportStr += "\n";

        //summary values
        key = "Avg/Leq: ";
        // These values come from the meter's public fields, not from the activity's cached copies.
        // The default locale may print a comma as the decimal separator.
        value = String.format(Locale.getDefault(), "%.1f", decibelMeter.avgValue);
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        key = "Min: ";
        value = String.format(Locale.getDefault(), "%.1f", decibelMeter.minValue);
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        key = "Max: ";
        value = String.format(Locale.getDefault(), "%.1f", decibelMeter.maxValue);
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        key = "Peak: ";
        value = String.format(Locale.getDefault(), "%.1f", decibelMeter.peakValue);
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        for (int i = 0; i < 24; i++) {
            reportStr += "-";
        }
        reportStr += "\n";

        // dosimeter values
        key = "Dose (%): ";
        // Dose and TWA come from the dosimeter's running totals.
        value = String.format(Locale.getDefault(), "%.1f", dosimeter.getDose());
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";

        key = "TWA: ";
        value = String.format(Locale.getDefault(), "%.1f", dosimeter.getTwa());
        reportStr += key;
        numSpaces = 24 - key.length() - value.length();
        for (int i = 0; i < numSpaces; i++) {
            reportStr += " ";
        }
        reportStr += value + "\n";


        for (int i = 0; i < 24; i++) {
            reportStr += "-";
        }
        reportStr += "\n";


        // API 21 and later get the Material alert theme; older versions use the default builder.
        AlertDialog.Builder account = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(this);

        AlertDialog alert = account.create();
        alert.setTitle(getResources().getString(R.string.IDS_SUMMARY_REPORT));
        alert.setMessage(reportStr);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Not cancelable, so only the OK button closes the report.
        alert.setCancelable(false);

        alert.show();

        // Queried after show, when the dialog's views exist. A monospace font makes the padded
        // columns line up.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        if (messageText != null) {
            messageText.setTypeface(Typeface.MONOSPACE);
            messageText.setGravity(Gravity.CENTER);
        }

        // The title view is found by its platform id name, and both a zero id and a null view are
        // tolerated.
        final int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
        if (alertTitleId > 0) {
            TextView titleText = (TextView)alert.findViewById(alertTitleId);
            if (titleText != null) {
                titleText.setTypeface(Typeface.MONOSPACE);
                titleText.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * On the first visit it hides the new badge and records that the notice was seen, which also
     * stops setupLayout and the timer from showing the badge later.
     */
    void openInstaDecibel() {

        boolean isShownInstaNewNotice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_DECIBEL_IS_SHOWN_INSTA_NEW_NOTICE_KEY", false);

        if (!isShownInstaNewNotice) {
            if (newBadgeButton != null) {
                newBadgeButton.setVisibility(View.INVISIBLE);
            }

            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            prefsEditor.putBoolean("SETTINGS_DECIBEL_IS_SHOWN_INSTA_NEW_NOTICE_KEY", true);
            prefsEditor.apply();
        }

        Intent intent = new Intent(this, InstaDecibelActivity.class);
        startActivity(intent);
    }

    /**
     * Resets the meter, dosimeter and history graph and zeroes the cached min and average. The
     * digit displays keep their old numbers until the next measurement arrives.
     */
    void resetAllValues() {

        minValue = 0;
        avgValue = 0;
        decibelMeter.reset();
        dosimeter.reset();

        graphAdapter.historyGraph.reset();
        updateModeLabel();
    }

    void confirmResetAll() {

        AlertDialog.Builder alert;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            alert = new AlertDialog.Builder(this);
        }

        String stateMessage = getResources().getString(R.string.IDS_RESET_ALL_ASKING) +  "\n\n" + getResources().getString(R.string.IDS_DO_YOU_WANT_TO_CONTINUE);

        alert.setTitle(getResources().getString(R.string.IDS_CONFIRMATION)).setMessage(stateMessage).setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                resetAllValues();
            }
        })
                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }).show();
    }

    void showSaveLogDialog() {
        // The fragment is given the meter's current duration.
        SaveLogDialogFragment fragment = SaveLogDialogFragment.newInstance(decibelMeter.getDuration());
        fragment.show(getFragmentManager(), "SaveLogDialogFragment");
    }

    /**
     * Shows a custom dialog with calibration status, device info and a slider. Opening it counts
     * as seeing the calibration notice, which hides the warning badge for good.
     */
    void showCalibrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_calibrate);
        builder.setTitle(getResources().getString(R.string.IDS_CALIBRATION));
        LayoutInflater inflater = getLayoutInflater();

        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.dialog_decibel_calibration, null);
        builder.setView(dialogView);

        builder.setPositiveButton(getResources().getString(R.string.IDS_DONE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        // The labels are looked up on dialogView, which was inflated above, so they can be found
        // regardless of when the dialog shows.
        AlertDialog alert = builder.create();
        alert.show();

        boolean hasFoundMicSensitivity = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_DECIBEL_HAS_FOUND_MIC_SENSITIVITY_KEY", false);
        TextView statusLabel = ((TextView)dialogView.findViewById(R.id.calibrationMessageTextId));
        statusLabel.setText(hasFoundMicSensitivity ?
                getResources().getString(R.string.IDS_HAS_CALIBRATED_MESSAGE) : getResources().getString(R.string.IDS_HAS_NOT_CALIBRATED_MESSAGE));

        TextView deviceInfoLabel = ((TextView)dialogView.findViewById(R.id.calibrationDeviceInfoTextId));
        deviceInfoLabel.setText(getResources().getString(R.string.IDS_DEVICE_INFO) + ": " + Build.MANUFACTURER + " " + Build.MODEL);

        // The stored string is parsed as an int and held as a float; it sets the slider's starting
        // position and the label text.
        float calibrationValue = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "0"));
        TextView calibrationLabel = ((TextView)dialogView.findViewById(R.id.calibrationValueTextId));
        calibrationLabel.setText(getResources().getString(R.string.IDS_CALIBRATION) + ": " + (int)calibrationValue + " (dB)");

        SeekBar seekBar = ((SeekBar)dialogView.findViewById(R.id.calibrationSeekBarId));
        seekBar.setKeyProgressIncrement(1);
        // Slider progress 0 to 40 stands for -20 to +20 dB through mapRange, one step a dB. The
        // result is cast to int, so the value shown is always whole dB.
        seekBar.setMax(40);
        seekBar.setProgress((int) DecibelFormat.mapRange(calibrationValue, -20.0d, 20.0d, 0d, seekBar.getMax()));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label changes; the meter and preferences change when
                // the touch is released.
                int calibrateValue = (int)DecibelFormat.mapRange(progress, 0.0, seekBar.getMax(), -20.0, 20.0);
                TextView calibrationLabel = ((TextView)((ViewGroup)seekBar.getParent()).findViewById(R.id.calibrationValueTextId));

                calibrationLabel.setText(getResources().getString(R.string.IDS_CALIBRATION) + ": " + calibrateValue + " (dB)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the value is stored as a whole-number string and applied to the
                // meter. With the mapping described above, releasing at progress 25 stores "5" and
                // applies 5.0.
                int calibrateValue = (int)DecibelFormat.mapRange(seekBar.getProgress(), 0.0, seekBar.getMax(), -20.0, 20.0);
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(DecibelActivity.this).edit();
                prefsEditor.putString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", String.format("%d", calibrateValue));
                prefsEditor.apply();
                decibelMeter.setCalibration((double) calibrateValue);
            }
        });

        // First opening of the dialog hides the warning and sets the flag, and the timer loop,
        // setupLayout and onStart's listener all check that flag.
        boolean isShownCalibrationNotice = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_DECIBEL_IS_SHOWN_CALIBRATION_NOTICE_KEY", false);
        if (!isShownCalibrationNotice) {
            calibrationWarningView.setVisibility(View.INVISIBLE);

            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            prefsEditor.putBoolean("SETTINGS_DECIBEL_IS_SHOWN_CALIBRATION_NOTICE_KEY", true);
            prefsEditor.apply();
        }
    }

    /**
     * Delegates to the base activity's showAds.
     */
    void showAd() {
        showAds();
    }

    /**
     * Writes the meter's CSV text to a file in app storage, zips that file and opens an email with
     * the zip attached. A null CSV skips the write but the zip step still runs. An IOException
     * from zipping is only printed and no email is sent.
     */
    void exportData() {

        String path = decibelMeter.getCsvData();
        if (path != null) {
            String fileName = "DecibelXData.csv";
            String strContent = path;
            DecibelFormat.writeFile(this, fileName, strContent, false);
        }

        String[] files = {getFilesDir() + "/" + "DecibelXData.csv"};
        String zipFile = getFilesDir() + "/" + "DecibelXData.zip";

        try {
            DecibelFormat.zip(files, zipFile);

            String mailto = "mailto:";
            String title = "Decibel X recorded data";
            String body = getResources().getString(R.string.IDS_THANKS_FOR_USING) + " " + getResources().getString(R.string.app_name);
            String attachment = "DecibelXData.zip";

            DecibelFormat.sendEmail(this, mailto, title, body, attachment);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads every stored setting and pushes it into the meter, dosimeter, filter slider and
     * unit label; it runs in onCreate and on every resume.
     */
    void applySettings() {

        // The maximum duration is 86400 with the history unlock and 180 without.
        decibelMeter.setMaxDuration(MainApplication.isHistoryUnlocked ? 86400 : 180);

        int calibrateValue = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "0"));
        decibelMeter.setCalibration((double)calibrateValue);

        float micSensitivityValue = PreferenceManager.getDefaultSharedPreferences(this).getFloat("SETTINGS_DECIBEL_MIC_SENSITIVITY_VALUE_KEY", 0);
        decibelMeter.setMicSensitivity((double)micSensitivityValue);

        String responseTime = PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", "1");
        // "1" selects the 0.2 factor; any other stored value selects 0.5.
        float responseTimeFactor = responseTime.equals("1") ? 0.2f : 0.5f;
        decibelMeter.setResponseTime(responseTimeFactor);

        String freqFilterValue = PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3");
        // Stored strings "0", "1" and "2" map to the same indices; anything else falls back to 3.
        int freqFilter = 3;
        if (freqFilterValue.equals("0")) {
            freqFilter = 0;
        }
        else if (freqFilterValue.equals("1")) {
            freqFilter = 1;
        }
        else if (freqFilterValue.equals("2")) {
            freqFilter = 2;
        }
        decibelMeter.setFrequencyFilter(freqFilter);

        // Dosimeter settings are stored as strings, with defaults "0", "80" and "3". Each is
        // parsed with parseInt, which throws on a non-numeric value.
        int diffuseIN = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DOSIMETER_STANDARD_KEY", "0"));
        dosimeter.setStandard(diffuseIN);

        int thresholdIN = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DOSIMETER_THRESHOLD_KEY", "80"));
        dosimeter.setThreshold((float)thresholdIN);

        int doublingIN = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DOSIMETER_DOUBLING_RATE_KEY", "3"));
        dosimeter.setDoublingRate(doublingIN);

        // Moves the slider thumb and unit label to the stored filter, overriding the starting
        // position set in setupLayout.
        updateFilterThumb(freqFilter);
        updateFilterLabel(freqFilter);
    }

    void updateDurationLabel() {

        // Shows the meter's elapsed duration as formatted by DecibelFormat; it is refreshed on
        // every measurement.
        float duration = decibelMeter.getDuration();
        String str = DecibelFormat.formatDuration(duration);

        durationLabel.setText(str);
    }

    void updateModeLabel() {

        if (showTwa) {
            modeLabel.setText("DOSE");
            modeValueLabel.setText("TWA");
        }
        else {
            modeLabel.setText("AVG");
            modeValueLabel.setText("MAX");
        }
    }


    /**
     * Draws a fresh bitmap with a white background, a border, horizontal grid lines for 0 to 120
     * dB, vertical time marks with cumulative labels, and the level line. shareGraphImage calls it
     * at 2048 x 512.
     */
    Bitmap drawHistoryGraph(int myWidth, int myHeight, ArrayList<HistoryPoint> histoGramPoints) {

        Bitmap histoBmp = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(histoBmp);
        c.drawColor(Color.WHITE);

        Paint bmpPaint = new Paint();

        bmpPaint.setStyle(Paint.Style.STROKE);
        bmpPaint.setAntiAlias(true);

        bmpPaint.setColor(ContextCompat.getColor(this, R.color.gray));

        TextPaint textPaint = new TextPaint();
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDEX_FONT_SIZE));
        textPaint.setColor(ContextCompat.getColor(this, R.color.light_gray));

        Rect numberSize = new Rect();
        textPaint.getTextBounds("0", 0, 1, numberSize);

        int y0 = myHeight;

        // The level scale fixes 0 dB at the bottom and 120 dB at the top. For example, at 512 px
        // high each dB is about 4.27 px, so 60 dB lands at y = 512 - 256 = 256. Levels above 120
        // dB would fall above the top edge.
        float pixelPerDb = myHeight / 120.0f;

        int numValues = histoGramPoints.size();

        bmpPaint.setColor(ContextCompat.getColor(this, R.color.light_gray));
        bmpPaint.setStrokeWidth(4);

        Rect clipRect = new Rect(0, 0, myWidth, myHeight);
        c.drawRect(clipRect, bmpPaint);

        bmpPaint.setStrokeWidth(1);

        // Runs for 0, 20, 40 and so on up to 120, giving seven grid lines. Each label is drawn at
        // x 10 a little below its line.
        for (int i = 0; i <= 120.0f; i += 20.0f) {

            int y = (int)(y0 - i * pixelPerDb);

            c.drawLine(0, y, myWidth, y, bmpPaint);
            String numberString = String.format(Locale.getDefault(),"%d", i);
            c.drawText(numberString, 10, y + numberSize.height() + 5, textPaint);
        }

        // draw vert lines where values changes
        if (numValues == 0) {
            return histoBmp;
        }

        // calculate vert lines interval
        float totalDuration = 0;
        for (int i = 0; i < numValues; i++) {
            totalDuration += histoGramPoints.get(i).getDuration();
        }
        // The mark spacing depends on total duration: above 3600 gives 600, from 900 gives 60,
        // from 300 gives 30, from 60 gives 10, and otherwise 5. For example, a total of 400 gives
        // a mark every 30.
        float vertLineTemporalInterval = 5.0f;
        if (totalDuration > 3600) {
            vertLineTemporalInterval = 600.0f;
        }
        else if (totalDuration >= 900.0f) {
            vertLineTemporalInterval = 60.0f;
        }
        else if (totalDuration >= 300.0f) {
            vertLineTemporalInterval = 30.0f;
        }
        else if (totalDuration >= 60) {
            vertLineTemporalInterval = 10.0f;
        }

        float prevPx = 0;
        float durationAcc =0;
        float secAcc = 0;
        // Durations are summed point by point. Whenever the sum reaches the spacing, a mark is
        // drawn further right by sum / total of the width, and the sum restarts. For example, 400
        // one-second points on a 2048 px width put a mark about every 153.6 px. Time after the
        // last mark gets no line.
        for (int i = 0; i < numValues; i++) {

            durationAcc += histoGramPoints.get(i).getDuration();

            if (durationAcc >= vertLineTemporalInterval) {

                float px = durationAcc / totalDuration * myWidth + prevPx;

                secAcc += durationAcc;

                c.drawLine(px, 0, px, myHeight, bmpPaint);
                prevPx = px;
                durationAcc = 0.0f;

                String durationStr = DecibelFormat.formatDuration(secAcc);
                textPaint.getTextBounds(durationStr, 0, durationStr.length(), numberSize);
                c.drawText(durationStr, px + 2, (myHeight - 5), textPaint);
            }
        }

        bmpPaint.setStrokeWidth(3);
        bmpPaint.setColor(ContextCompat.getColor(this, R.color.dark_gray));
        // The line is drawn right to left, with the last point at the right edge. Because prevY
        // starts at the last point's level, the first segment is flat. For example, 4 points on
        // 2048 px give 512 px steps: the last point spans 2048 to 1536 and the first point ends at
        // x 0.
        float prevX = myWidth;
        float intervalX = prevX / numValues;
        float prevY = y0 - histoGramPoints.get(numValues - 1).getLevel() * pixelPerDb;
        for (int i = 0; i < numValues; i++) {
            float nextX = prevX - intervalX;
            float nextY = y0 - histoGramPoints.get(numValues - i - 1).getLevel() * pixelPerDb;
            c.drawLine(prevX, prevY, nextX, nextY, bmpPaint);
            prevX = nextX;
            prevY = nextY;
        }

        return histoBmp;
    }

    /**
     * Levels below 0 or above 150 are ignored, and the needle keeps its last angle. The rotation
     * is the level minus 75 degrees, so 75 dB is upright, 30 dB is -45 degrees and 150 dB is +75
     * degrees. With a single target value the animator starts from the current rotation.
     */
    void animateNeedle(double dbValue) {

        if (dbValue < 0.0)
            return;
        if (dbValue > 150)
            return;

        // The pivot is set on every call because the view's size is known only after layout.
        needleView.setPivotX(needleView.getWidth() / 2);
        needleView.setPivotY(needleView.getHeight());

        ObjectAnimator animation = ObjectAnimator.ofFloat(needleView, "rotation", (float)(dbValue - 75.0));
        animation.setDuration(200);
        animation.start();
    }

    /**
     * The centre always shows the live level. The side displays show dose and TWA in TWA mode,
     * otherwise avg on the left (maxDigits, under the AVG label) and max on the right (avgDigits,
     * under MAX).
     */
    void updateDigits(double dbValue, double maxValue, double avgValue) {

        mainDigits.setNumber(dbValue);

        if (showTwa) {
            // In TWA mode the side displays read the dosimeter directly and ignore the max and avg
            // arguments.
            maxDigits.setNumber(dosimeter.getDose());
            avgDigits.setNumber(dosimeter.getTwa());
        }
        else {
            maxDigits.setNumber(avgValue);
            avgDigits.setNumber(maxValue);
        }
    }

    /**
     * Called by the meter for each new reading. Values are cached first for saveHistoryEntry. The
     * dosimeter then takes the sample, and only after that are the label, needle, digits, graph,
     * chart and gauge refreshed.
     */
    @Override
    public void updateMeasurements(float duration, double dbValue, double minValue, double avgValue, double maxValue, double peakValue) {

        this.maxValue = (float)maxValue;
        this.minValue = (float)minValue;
        this.avgValue = (float)avgValue;
        this.peakValue = (float)peakValue;

        // Added before updateDigits so that in TWA mode the displays already include this sample.
        dosimeter.addSample((float)dbValue, duration);

        updateLevelLabel(dbValue);
        updateDurationLabel();
        animateNeedle(dbValue);
        updateDigits(dbValue, maxValue, avgValue);

        graphAdapter.historyGraph.addValue(duration, dbValue, minValue, avgValue);
        scaleChartView.update(dbValue);
        gaugeView.update(dbValue, minValue, avgValue);
    }

    @Override
    public void updateSpectrum(double[] samples, double[] ffftSamples, double[] fftValues, double xAxisMinFreq, double xAxisMaxFreq) {
        // Both the spectrum and frequency graphs receive the same arrays from one meter callback.
        graphAdapter.spectrumGraph.update(samples, ffftSamples, fftValues, xAxisMinFreq, xAxisMaxFreq);
        graphAdapter.frequencyGraph.update(samples, ffftSamples, fftValues, xAxisMinFreq, xAxisMaxFreq);
    }

    // page view
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Checks the matching indicator; the group's change callback then asks the pager for the
        // same page, which is already current.
        int id = indicatorGroup.getChildAt(position).getId();
        indicatorGroup.check(id);

        // The title here also decides whether the sample callback updates the wave graph.
        String graphName = graphAdapter.getPageTitle(position);
        graphNameLabel.setText(graphName);
    }

    /**
     * Does nothing for pro or ad-free users. Otherwise an even session count opens the session
     * prompt and an odd one the upgrade dialog; for example, 4 gives the prompt and 5 the dialog.
     */
    @Override
    public void showTrialNotice() {

        int numSession = PreferenceManager.getDefaultSharedPreferences(this).getInt("SETTINGS_NUM_OPENED_SESSIONS_KEY", 0);

        if (MainApplication.isProVersion || MainApplication.isAdFree) {
            return;
        }

        int numSessionModulo = 2;

        if (numSession % numSessionModulo == 0) {
            showSessionPrompt();
        }
        else {
            showUpgradeDialog();
        }
    }

    /**
     * Picks the first band whose upper bound the level is below. For example, 85 dB is not below
     * 80 but is below 88, so index 8 is used; 88 dB gives 9. Anything under 20, including negative
     * values, gives 0. A level of 130 or more, or NaN, fails every test and gives 17.
     */
    void updateLevelLabel(double dbValue) {

        int idx = 0;
        if (dbValue < 20) {
            idx = 0;
        }
        else if (dbValue < 30) {
            idx = 1;
        }
        else if (dbValue < 40) {
            idx = 2;
        }
        else if (dbValue < 50) {
            idx = 3;
        }
        else if (dbValue < 60) {
            idx = 4;
        }
        else if (dbValue < 70) {
            idx = 5;
        }
        else if (dbValue < 75) {
            idx = 6;
        }
        else if (dbValue < 80) {
            idx = 7;
        }
        else if (dbValue < 88) {
            idx = 8;
        }
        else if (dbValue < 90) {
            idx = 9;
        }
        else if (dbValue < 94) {
            idx = 10;
        }
        else if (dbValue < 100) {
            idx = 11;
        }
        else if (dbValue < 107) {
            idx = 12;
        }
        else if (dbValue < 115) {
            idx = 13;
        }
        else if (dbValue < 117) {
            idx = 14;
        }
        else if (dbValue < 120) {
            idx = 15;
        }
        else if (dbValue < 130) {
            idx = 16;
        }
        else {
            idx = 17;
        }

        String str = levelNames.get(idx);
        levelLabel.setText(str);
    }

    // region callbacks from history log
    void addHistoryEntry(int position) {
        historyAdapter.removeItem(position);
        saveHistoryLogs();
    }

    @Override
    public void saveHistoryEntry(String noteLabel) {

        // Free users without the history unlock are capped at five saved entries; with five or
        // more already stored, an upgrade dialog appears and nothing is saved.
        if (historyAdapter.getItemCount() >= 5 && !MainApplication.isProVersion && !MainApplication.isHistoryUnlocked) {

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            }
            else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle(getResources().getString(R.string.IDS_UPGRADE_NOTICE))
                    .setMessage(getResources().getString(R.string.IDS_SAVE_HISTORY_COUNT_LIMIT_DESC))
                    .setPositiveButton(getResources().getString(R.string.IDS_UPGRADE), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            upgradeToPro();
                        }
                    }).setNegativeButton(getResources().getString(R.string.IDS_CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
            return;
        }

        // A screenshot is shown centred and then animated down toward the handle with an
        // anticipate motion over 750 ms. The animation starts by itself on the next frame.
        final Bitmap bmp = DecibelFormat.captureScreen(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bmp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        contentLayout.addView(imageView);

        float tX = 0;
        float tY = screenHeight / 2;

        ViewPropertyAnimator vpa = imageView.animate().setDuration(750).setInterpolator(new AnticipateInterpolator()).scaleX(handleView.getWidth()/bmp.getWidth()).scaleY(handleView.getWidth()/bmp.getHeight()).translationX(tX).translationY(tY);

        // The timestamp uses a 0 to 11 hour, minutes, AM or PM, short month, day and year in the
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("K:mm a, MMM d, yyyy", Locale.getDefault());
        String timeString = dateFormat.format(new Date(System.currentTimeMillis()));

        String filterSetting = PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3");
        // Uses the same 0, 1, 2 to A, B, C mapping as elsewhere, with any other value reading Z.
        String filterString = filterSetting.equals("0") ? "A" : filterSetting.equals("1") ? "B" : filterSetting.equals("2") ? "C" : "Z";

        // The entry combines the meter's duration and recorded values, the history graph's points,
        // the cached level values and the dosimeter's dose and TWA.
        HistoryLogEntry item = new HistoryLogEntry(timeString, noteLabel, filterString, decibelMeter.getDuration(), decibelMeter.getRecordedValues(), graphAdapter.historyGraph.getHistoPoints(), maxValue, peakValue, minValue, avgValue, dosimeter.getDose(), dosimeter.getTwa());

        // The new entry is persisted right away. The meter and history graph are then reset so the
        // next session starts empty, while the dosimeter keeps accumulating.
        historyAdapter.addItem(item);
        saveHistoryLogs();

        // reset for the next session
        decibelMeter.reset();
        graphAdapter.historyGraph.reset();
    }

    void showHistoryFullscreen(int position) {
        // Shows the chosen row's histogram points in a full-screen dialog.
        HistoryLogFullscreenDialogFragment fragment = HistoryLogFullscreenDialogFragment.newInstance();
        fragment.setHistoPoints(historyAdapter.getEntry(position).getHistoPoints());

        fragment.show(getFragmentManager(), "HistoryLogFullscreenDialogFragment");
    }

    @Override
    public void showDurationLimitNotice(String durationStr) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        }
        else {
            builder = new AlertDialog.Builder(this);
        }

        // Offers upgradeToPro or cancel; the message comes from a fixed string resource.
        builder.setTitle(getResources().getString(R.string.IDS_UPGRADE_NOTICE))
                .setMessage(getResources().getString(R.string.IDS_SAVE_HISTORY_DURATION_LIMIT_DESC))
                .setPositiveButton(getResources().getString(R.string.IDS_UPGRADE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        upgradeToPro();
                    }
                }).setNegativeButton(getResources().getString(R.string.IDS_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Draws a 2048 x 512 histogram of the chosen row. Without storage permission it shows the
     * rationale path and stops. With permission it adds the bitmap to the media store and offers
     * it through a share chooser.
     */
    void shareGraphImage(int position) {
        int myWidth = 2048;
        int myHeight = 512;

        Bitmap histoBmp = drawHistoryGraph(myWidth, myHeight, historyAdapter.getEntry(position).getHistoPoints());

        // check permission for export
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            showStoragePermissionRationale();
            return;
        }

        // insertImage returns the content URI of the new image as a string, which is parsed for
        // the share intent.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), histoBmp, "Graph Image", null);
        Uri uri = Uri.parse(path);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }
    // endregion

    // region Lifecycle Tracker Listener
    void registerLifecycleTracker(ActivityLifecycleTracker callbacks) {
        // The tracker gets both activity lifecycle callbacks from the application and component
        // callbacks from this context; onDestroy undoes both.
        MainApplication.getInstance().registerActivityLifecycleCallbacks(callbacks);
        registerComponentCallbacks(callbacks);
    }

    /**
     * Adds one to the same session counter that onCreate increments, which drives the badge,
     * upgrade and trial-notice checks.
     */
    @Override
    public void onSessionOpened() {
        int numSession = PreferenceManager.getDefaultSharedPreferences(this).getInt("SETTINGS_NUM_OPENED_SESSIONS_KEY", 0);
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putInt("SETTINGS_NUM_OPENED_SESSIONS_KEY", numSession + 1);
        prefsEditor.apply();
    }
    // endregion

    // region coding for freq filter slider
    void updateFilterLabel(int progress) {

        if (progress == 0) {
            unitLabel.setText("dB(A)");
        }
        else if (progress == 1) {
            unitLabel.setText("dB(B)");
        }
        else if (progress == 2) {
            unitLabel.setText("dB(C)");
        }
        else {
            unitLabel.setText("dB");
        }
    }

    /**
     * Builds a new thumb bitmap lettered A, B, C or Z for the index and moves the slider to that
     * index, so a call from applySettings also repositions the thumb.
     */
    void updateFilterThumb(int progress) {

        String str = "Z";
        if (progress == 0) {
            str = "A";
        }
        else if (progress == 1) {
            str = "B";
        }
        else if (progress == 2) {
            str = "C";
        }

        int textSize = (int) getResources().getDimension(R.dimen.DECIBEL_FILTER_LABEL_FONT_SIZE);
        int color = ContextCompat.getColor(this, R.color.LED_BLUE);

        BitmapDrawable bd = DecibelFormat.createLabeledDrawable(this, R.drawable.decibel_slider_filter_handle, str, textSize, color);
        filterSeekBar.setThumb(bd);
        filterSeekBar.setProgress(progress);
    }

    // --------------------------------------------------

    @Override
    public void onBackPressed() {
        stopMeasurement();
        super.onBackPressed();
    }

    // region Check Change
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Uses the button's position in the group rather than its id, then smooth-scrolls the
        // pager to that page.
        RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
        int idx = group.indexOfChild(checkedRadioButton);
        graphPager.setCurrentItem(idx, true);
    }
    // endregion

    private int headerHeight;

    // region Seek Bar Changed
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateFilterThumb(progress);
        updateFilterLabel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Applies the filter when the touch ends. Free users without the weightings unlock who stop
     * anywhere other than 3 see the upgrade dialog and are forced back to 3. For example,
     * releasing at 0 shows the dialog, stores "3" and snaps the thumb back to Z.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int freqFilterIndex = seekBar.getProgress();

        if (!MainApplication.isProVersion && !MainApplication.isWeightingsUnlocked && freqFilterIndex != 3) {

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            }
            else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle(getResources().getString(R.string.IDS_UPGRADE_NOTICE))
                    .setMessage(getResources().getString(R.string.IDS_FREQ_WEIGHTINGS_LIMIT_DESC))
                    .setPositiveButton(getResources().getString(R.string.IDS_UPGRADE), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            upgradeToPro();
                        }
                    }).setNegativeButton(getResources().getString(R.string.IDS_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            freqFilterIndex = 3;
        }

        decibelMeter.setFrequencyFilter(freqFilterIndex);
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", String.format("%d", freqFilterIndex));
        prefsEditor.apply();

        updateFilterThumb(freqFilterIndex);
        updateFilterLabel(freqFilterIndex);
    }
    // endregion

    // region Click
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case 102:
                showSettings();
                break;
            case 101:
                showInfo();
                break;
            case 103:
                shareApp();
                break;
            case 110:
                showSummaryReport();
                break;
            case 111:
                openInstaDecibel();
                break;
            case 100:
                upgradeToPro();
                break;
            case 3:
                startOrStopMeasurementToggle();
                break;
            case 104:
                confirmResetAll();
                break;
            case 105:
                showSaveLogDialog();
                break;
            case 106:
                showCalibrationDialog();
                break;
            case 107:
                showAd();
                break;
            case 7:
                // Only the labels change right away; the digit displays switch content on the next
                // measurement.
                showTwa = !showTwa;
                updateModeLabel();
                break;
            case 10:
                showTwa = !showTwa;
                updateModeLabel();
                break;
            case 11:
                confirmResetMaxValues();
                break;
            case 8:
                confirmResetMaxValues();
                break;
            default:
                Log.i(tag, "Unknown action id :(");
                break;
        }
    }
    // endregion

    // --------------------------------------------------
}
