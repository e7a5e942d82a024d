/*
 * Holds typed references to the views of the fragment_calibration layout and offers static inflate
 * helpers that build a binding for that layout. A subclass maps the inflated hierarchy into an
 * array of views. It passes each element, cast to its type, into the protected constructor, which
 * stores it in a public final field. Callers use the three-argument inflate, which forwards
 * DataBindingUtil's default component to the four-argument overload; that overload asks the data
 * binding runtime to inflate the layout and casts the result. The class declares no binding
 * variables, so the view fields are its only state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class CalibrationBinding extends ViewDataBinding {
    /**
     * Each public final view field is assigned exactly once, in the constructor, and callers read
     * it directly; this class does no null checks on any of them.
     */
    public final com.google.android.material.appbar.AppBarLayout appBarLayout;
    public final android.widget.Button calibPerOctaveButton;
    public final android.widget.Button calibrationTypeButton;
    public final android.widget.ImageView checkBadgeImage;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootContainer;
    public final androidx.core.widget.NestedScrollView containerScrollView;
    public final android.widget.TextView dBUnitText;
    public final com.solvevia.base.ui.graphs.fft.FFTGraphView fftView;
    public final com.solvevia.base.ui.custom_views.FrequencyResponseView frequencyResponseView;
    public final android.widget.TextView hasBeenAutoCalibratedText;
    public final android.widget.TextView instantaneousValueText;
    public final android.widget.TextView instructionText;
    public final android.widget.Button loadProfileButton;
    public final android.view.View loadSaveProfileSeparator;
    public final android.widget.LinearLayout micGainContainer;
    public final android.widget.TextView micGainOffsetText;
    public final com.google.android.material.slider.Slider micGainSlider;
    public final android.widget.ImageButton minusButton;
    public final androidx.constraintlayout.widget.ConstraintLayout overlayContainer;
    public final android.widget.ImageButton plusButton;
    public final android.widget.Button saveProfileButton;
    public final android.widget.Button sendButton;
    public final android.widget.LinearLayout sendMicGainOffsetContainer;
    public final android.widget.LinearLayout sliderButtonsContainer;
    public final com.google.android.material.appbar.MaterialToolbar titleToolbar;
    /**
     * The parameter order is fixed and must match the order in which the subclass passes its cast
     * array elements. Swapping two parameters of the same type, such as the several Button or
     * TextView ones, would still compile but would bind the wrong views.
     */
    protected CalibrationBinding(Object _bindingComponent, View _root,
        int _localFieldCount
        , com.google.android.material.appbar.AppBarLayout appBarLayout, android.widget.Button calibPerOctaveButton
        , android.widget.Button calibrationTypeButton, android.widget.ImageView checkBadgeImage
        , androidx.coordinatorlayout.widget.CoordinatorLayout rootContainer
        , androidx.core.widget.NestedScrollView containerScrollView
        , android.widget.TextView dBUnitText, com.solvevia.base.ui.graphs.fft.FFTGraphView fftView
        , com.solvevia.base.ui.custom_views.FrequencyResponseView frequencyResponseView
        , android.widget.TextView hasBeenAutoCalibratedText, android.widget.TextView instantaneousValueText
        , android.widget.TextView instructionText, android.widget.Button loadProfileButton
        , android.view.View loadSaveProfileSeparator, android.widget.LinearLayout micGainContainer
        , android.widget.TextView micGainOffsetText, com.google.android.material.slider.Slider micGainSlider
        , android.widget.ImageButton minusButton
        , androidx.constraintlayout.widget.ConstraintLayout overlayContainer
        , android.widget.ImageButton plusButton
        , android.widget.Button saveProfileButton, android.widget.Button sendButton
        , android.widget.LinearLayout sendMicGainOffsetContainer
        , android.widget.LinearLayout sliderButtonsContainer
        , com.google.android.material.appbar.MaterialToolbar titleToolbar
        ) {
        // _localFieldCount tells the base class how many observable fields the binding listens to;
        // the subclass shown passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.calibPerOctaveButton = calibPerOctaveButton;
        this.calibrationTypeButton = calibrationTypeButton;
        this.checkBadgeImage = checkBadgeImage;
        this.rootContainer = rootContainer;
        this.containerScrollView = containerScrollView;
        this.dBUnitText = dBUnitText;
        this.fftView = fftView;
        this.frequencyResponseView = frequencyResponseView;
        this.hasBeenAutoCalibratedText = hasBeenAutoCalibratedText;
        this.instantaneousValueText = instantaneousValueText;
        this.instructionText = instructionText;
        this.loadProfileButton = loadProfileButton;
        this.loadSaveProfileSeparator = loadSaveProfileSeparator;
        this.micGainContainer = micGainContainer;
        this.micGainOffsetText = micGainOffsetText;
        this.micGainSlider = micGainSlider;
        this.minusButton = minusButton;
        this.overlayContainer = overlayContainer;
        this.plusButton = plusButton;
        this.saveProfileButton = saveProfileButton;
        this.sendButton = sendButton;
        this.sendMicGainOffsetContainer = sendMicGainOffsetContainer;
        this.sliderButtonsContainer = sliderButtonsContainer;
        this.titleToolbar = titleToolbar;
    }
    /**
     * Convenience entry point that forwards to the four-argument overload with DataBindingUtil's
     * default component. As with LayoutInflater, attachToRoot decides whether the inflated view is
     * added to root.
     */
    public static CalibrationBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates fragment_calibration through the base class's inflateInternal and casts the result.
     * The cast throws ClassCastException if the runtime returns a binding of any other type, so
     * this overload only works while that layout is bound to a subclass of this class.
     */
    @Deprecated
    public static CalibrationBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (CalibrationBinding)inflateInternal(inflater, com.solvevia.decibel.R.layout.fragment_calibration, root, attachToRoot, component);
    }
}
