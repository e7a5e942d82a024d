/*
 * Concrete binding for the recordings layout: the public constructor runs mapBindings over the
 * inflated root to fill 9 slots, and the private constructor casts them into the base class's
 * fields. Because nothing is bound from variables or observed fields, the dirty flags only track
 * whether a pass is still due.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.solvevia.decibel.R;

public class RecordingsFragmentBindingImpl extends RecordingsFragmentBinding {
  /**
   * Eight ids fill slots 1 to 8, and slot 0 is the root CoordinatorLayout, giving the 9 slots
   * passed to mapBindings.
   */
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  static {
    viewIdMap.put(R.id.recordingsListView, 1);
    viewIdMap.put(R.id.appBarLayout, 2);
    viewIdMap.put(R.id.titleToolbar, 3);
    viewIdMap.put(R.id.emptyContainer, 4);
    viewIdMap.put(R.id.tapToSave1Text, 5);
    viewIdMap.put(R.id.tapToSave2Text, 6);
    viewIdMap.put(R.id.tryNowButton, 7);
    viewIdMap.put(R.id.loadingText, 8);
  }

  private long dirtyFlags = -1;
  public RecordingsFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, viewIdMap));
  }

  private RecordingsFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Example: R.id.loadingText maps to 8, so bindings[8] is cast to TextView and becomes
    // loadingText, while bindings[0], the root, becomes rootLayout.
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[2]
        , (CoordinatorLayout) bindings[0]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[8]
        , (RecyclerView) bindings[1]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (Toolbar) bindings[3]
        , (Button) bindings[7]
        );
    // Clears the root's tag before setRootTag stores this binding on the root view for later
    // lookup.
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
