// Stand-in for the androidx data-binding runtime (not served): the binding component type (the app sets none).
package androidx.databinding;

public interface DataBindingComponent {
}
