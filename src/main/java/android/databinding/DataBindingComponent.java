package android.databinding;

/**
 * Stand-in for the interface the data binding compiler generates per app: the bindings here use
 * no binding adapter instances, so it has no members.
 */
public interface DataBindingComponent {
}
