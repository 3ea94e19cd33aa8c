package android.databinding;

/**
 * The component handed to the binding classes. The app's bindings use static adapters only, so it
 * declares no instance adapters.
 */
public interface DataBindingComponent {
}
