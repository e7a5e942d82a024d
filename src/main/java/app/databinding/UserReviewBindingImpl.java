/*
 * Concrete binding for the review list item layout: mapBindings fills 12 slots from the inflated
 * root. The private constructor casts slots 1 to 11 into the base class's fields and keeps slot 0,
 * the root ConstraintLayout, in its own private field. Nothing is bound from variables or observed
 * fields, so dirtyFlags only records whether a pass is still due.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.solvevia.decibel.R;

public class UserReviewBindingImpl extends UserReviewBinding {
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(R.id.reviewerNameText, 1);
    viewIdMap.put(R.id.rateStar1Image, 2);
    viewIdMap.put(R.id.rateStar2Image, 3);
    viewIdMap.put(R.id.rateStar3Image, 4);
    viewIdMap.put(R.id.rateStar4Image, 5);
    viewIdMap.put(R.id.rateStar5Image, 6);
    viewIdMap.put(R.id.reviewDateText, 7);
    viewIdMap.put(R.id.reviewText, 8);
    viewIdMap.put(R.id.playStoreLogoImage, 9);
    viewIdMap.put(R.id.fromTheText, 10);
    viewIdMap.put(R.id.googlePlayStoreText, 11);
  }

  /**
   * Held here because the base class has no field for the root; its only use is resetting the tag.
   */
  private final ConstraintLayout rootLayout;

  private long dirtyFlags = -1;
  public UserReviewBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, viewIdMap));
  }

  private UserReviewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example: rateStar1Image maps to 2 and rateStar5Image to 6, so bindings[2] through
    // bindings[6] fill the five star parameters in order. bindings[1] goes last, as
    // reviewerNameText.
    super(bindingComponent, root, 0
        , (TextView) bindings[10]
        , (TextView) bindings[11]
        , (ImageView) bindings[9]
        , (ImageView) bindings[2]
        , (ImageView) bindings[3]
        , (ImageView) bindings[4]
        , (ImageView) bindings[5]
        , (ImageView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
      // Any non-zero value counts as pending; executeBindings resets it to 0.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
