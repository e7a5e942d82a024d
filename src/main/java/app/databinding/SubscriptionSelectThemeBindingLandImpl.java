/*
 * Binds a layout rooted in a ConstraintLayout, with a guideline, a radio group of three theme
 * buttons and a ViewPager2, to the SubscriptionSelectThemeBinding base. mapBindings places the
 * eight mapped views in slots 1 to 8, and the constructor casts each slot to the type that the
 * base parameter in that position expects. Nothing is bound, so dirtyFlags only tracks a pending
 * rebind. markDirty and invalidateAll set it, executeBindings clears it, and hasPendingBindings
 * reads it under the same lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.solvevia.decibel.R;

public class SubscriptionSelectThemeBindingLandImpl extends SubscriptionSelectThemeBinding {

  /**
   * Putting the guideline in slot 1 shifts every other view up by one compared with the variant
   * without a guideline. The casts below therefore use different indexes.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.guidelineHalfWidth, 1);
    viewIdMap.put(R.id.continueButton, 2);
    viewIdMap.put(R.id.selectLanguageText, 3);
    viewIdMap.put(R.id.themeRadioGroup, 4);
    viewIdMap.put(R.id.themeLightRadioButton, 5);
    viewIdMap.put(R.id.themeDarkRadioButton, 6);
    viewIdMap.put(R.id.themeRedRadioButton, 7);
    viewIdMap.put(R.id.themePreviewPager, 8);
  }

  private long dirtyFlags = -1L;

  public SubscriptionSelectThemeBindingLandImpl(DataBindingComponent bindingComponent,
      View root) {
    // Nine slots: the root plus eight ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdMap));
  }

  private SubscriptionSelectThemeBindingLandImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Here guideline is non-null, taken from slot 1. Dark is still passed before light, so the
    // radio buttons come from slots 6 and 5.
    super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (Button) bindings[2], (Guideline) bindings[1], (TextView) bindings[3], (RadioButton) bindings[6], (RadioButton) bindings[5], (ViewPager2) bindings[8], (RadioGroup) bindings[4], (RadioButton) bindings[7]);
    // rootLayout is the base-class field filled from slot 0 by the super call, so it is non-null
    // here.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs after setRootTag so the first rebind is scheduled only once the root carries this
    // binding.
    markDirty();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0L) {
        return true;
      }
    }
    return false;
  }

  /**
   * Identical to invalidateAll below: it sets the one flag and schedules a rebind.
   */
  public void markDirty() {
    synchronized (this) {
      dirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
