/*
 * Binds the camera overlay layout to typed fields without data binding. inflate builds the view
 * tree from the layout resource and hands its root to bind. bind looks up each child by id and
 * passes them to the private constructor only if all of them are found. The resulting object holds
 * only view references and keeps no other state. The first absent child stops the lookup and
 * raises a NullPointerException naming that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.solvevia.base.ui.graphs.bar.BarGraphView;
import com.solvevia.base.ui.graphs.fft.FFTPreviewView;
import com.solvevia.decibel.R;

public final class CameraOverlayBinding {
  /**
   * Kept private and exposed through getRootView, it is the same view object stored in
   * contentLayout.
   */
  private final ConstraintLayout rootView;

  public final TextView appNameLabel;

  public final TextView avgLabel;

  public final View backgroundView;

  public final BarGraphView barGraph;

  public final TextView createdByLabel;

  public final TextView dateLabel;

  public final View dividerLine;

  public final TextView durationLabel;

  public final FFTPreviewView fftGraph;

  public final TextView instantaneousLabel;

  public final TextView locationLabel;

  public final TextView maxLabel;

  public final ConstraintLayout contentLayout;

  public final TextView peakLabel;

  public final TextView timeLabel;

  private CameraOverlayBinding(ConstraintLayout rootView, TextView appNameLabel,
      TextView avgLabel, View backgroundView, BarGraphView barGraph,
      TextView createdByLabel, TextView dateLabel, View dividerLine,
      TextView durationLabel, FFTPreviewView fftGraph,
      TextView instantaneousLabel, TextView locationLabel,
      TextView maxLabel, ConstraintLayout contentLayout,
      TextView peakLabel, TextView timeLabel) {
    this.rootView = rootView;
    this.appNameLabel = appNameLabel;
    this.avgLabel = avgLabel;
    this.backgroundView = backgroundView;
    this.barGraph = barGraph;
    this.createdByLabel = createdByLabel;
    this.dateLabel = dateLabel;
    this.dividerLine = dividerLine;
    this.durationLabel = durationLabel;
    this.fftGraph = fftGraph;
    this.instantaneousLabel = instantaneousLabel;
    this.locationLabel = locationLabel;
    this.maxLabel = maxLabel;
    this.contentLayout = contentLayout;
    this.peakLabel = peakLabel;
    this.timeLabel = timeLabel;
  }

  public ConstraintLayout getRootView() {
    return this.rootView;
  }

  /**
   * Inflates with attach false even when attaching, because inflating attached would return the
   * parent instead of the layout root that bind needs; the root is then added by hand. With
   * attachToParent true, parent must be non-null or addView fails.
   */
  public static CameraOverlayBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first writes its id into id, so on a break that variable holds the id of the view
   * that failed. Example: if dateLabel is absent, the five earlier lookups succeed and id becomes
   * R.id.dateLabel. The break then skips the later lookups, and the exception names that resource.
   */
  public static CameraOverlayBinding bind(View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.appNameLabel;
      TextView appNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (appNameLabel == null) {
        break missingId;
      }

      id = R.id.avgLabel;
      TextView avgLabel = ViewBindings.findChildViewById(rootView, id);
      if (avgLabel == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.barGraph;
      BarGraphView barGraph = ViewBindings.findChildViewById(rootView, id);
      if (barGraph == null) {
        break missingId;
      }

      id = R.id.createdByLabel;
      TextView createdByLabel = ViewBindings.findChildViewById(rootView, id);
      if (createdByLabel == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.durationLabel;
      TextView durationLabel = ViewBindings.findChildViewById(rootView, id);
      if (durationLabel == null) {
        break missingId;
      }

      id = R.id.fftGraph;
      FFTPreviewView fftGraph = ViewBindings.findChildViewById(rootView, id);
      if (fftGraph == null) {
        break missingId;
      }

      id = R.id.instantaneousLabel;
      TextView instantaneousLabel = ViewBindings.findChildViewById(rootView, id);
      if (instantaneousLabel == null) {
        break missingId;
      }

      id = R.id.locationLabel;
      TextView locationLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationLabel == null) {
        break missingId;
      }

      id = R.id.maxLabel;
      TextView maxLabel = ViewBindings.findChildViewById(rootView, id);
      if (maxLabel == null) {
        break missingId;
      }

      // The content layout is the root view itself, not a child, so no lookup or null check is
      // made; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.peakLabel;
      TextView peakLabel = ViewBindings.findChildViewById(rootView, id);
      if (peakLabel == null) {
        break missingId;
      }

      id = R.id.timeLabel;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; several are TextViews, so a swapped
      // pair would still compile but bind labels to the wrong fields.
      return new CameraOverlayBinding((ConstraintLayout) rootView, appNameLabel, avgLabel,
          backgroundView, barGraph, createdByLabel, dateLabel, dividerLine, durationLabel,
          fftGraph, instantaneousLabel, locationLabel, maxLabel, contentLayout, peakLabel,
          timeLabel);
    }
    // Reached only after a break, it turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
