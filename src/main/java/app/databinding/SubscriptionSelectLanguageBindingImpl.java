/*
 * Finds the language selection layout's views for the abstract binding. mapBindings fills a 4-slot
 * array, with the root ConstraintLayout in slot 0 and three ids from sViewsWithIds in slots 1 to
 * 3. All four slots are passed to the parent. The constructor then clears the root tag, links the
 * root to this binding and calls invalidateAll, whose dirty flag executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvevia.decibel.R;

public class SubscriptionSelectLanguageBindingImpl extends SubscriptionSelectLanguageBinding {

    /**
     * Ids map to slots 1 to 3, which is why 4 is passed to mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.continueButton, 1);
        sViewsWithIds.put(R.id.selectLanguageText, 2);
        sViewsWithIds.put(R.id.languageRadioGroup, 3);
    }

    public SubscriptionSelectLanguageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A null includes argument limits mapping to the root and the three ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private SubscriptionSelectLanguageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's order, not slot order: languageRadioGroup is at slot 3 but
        // comes before selectLanguageText at slot 2.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.Button) bindings[1]
            , (android.widget.RadioGroup) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // rootLayout is the slot 0 root, so this clears the layout tag that mapping used.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the long flag under the same lock that its writers use.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0 is used, because there are no variables.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected void executeBindings() {
        // There are no expressions, so the pass just marks the binding clean.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

  /**
   * Returns false for every id, because no variables exist.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  /**
   * No observable fields are registered, so nothing here requests a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
