// Stands in for the interface the data-binding compiler generates for the app (no binding
// compiler here); none of the tree's bindings uses a binding adapter, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
