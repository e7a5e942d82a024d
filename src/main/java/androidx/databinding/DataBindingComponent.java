package androidx.databinding;

/** The component data binding hands to bindings; this app's layouts need no binding adapters. */
public interface DataBindingComponent {
}
