/*
 * Locates eight views of the theme selection layout, the root at slot 0 and seven by id. It passes
 * them to the parent constructor in that constructor's parameter order, which differs from slot
 * order. A single dirty flag tracks pending rebinds: markDirty and invalidateAll set it and call
 * requestRebind, and executeBindings clears it, since the layout has no variables or observed
 * fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.solvevia.decibel.R;

public class SubscriptionSelectThemeBindingImpl extends SubscriptionSelectThemeBinding {

  /**
   * The radio buttons map to slots 4, 5 and 6 for light, dark and red. The parent wants dark
   * before light, so the constructor reads slot 5 and then slot 4.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.continueButton, 1);
    viewIdMap.put(R.id.selectLanguageText, 2);
    viewIdMap.put(R.id.themeRadioGroup, 3);
    viewIdMap.put(R.id.themeLightRadioButton, 4);
    viewIdMap.put(R.id.themeDarkRadioButton, 5);
    viewIdMap.put(R.id.themeRedRadioButton, 6);
    viewIdMap.put(R.id.themePreviewPager, 7);
  }

  private long dirtyFlags = -1L;

  public SubscriptionSelectThemeBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // Eight slots: index 0 for the root plus the seven mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, viewIdMap));
  }

  private SubscriptionSelectThemeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // this layout variant has no guideline
    super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (Button) bindings[1], null, (TextView) bindings[2], (RadioButton) bindings[5], (RadioButton) bindings[4], (ViewPager2) bindings[7], (RadioGroup) bindings[3], (RadioButton) bindings[6]);
    // Clears the root's layout tag once mapping has read it; setRootTag then links this binding to
    // the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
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
