package androidx.databinding;

/**
 * The data-binding compiler writes this interface into each app, with one getter for every binding
 * adapter that is an instance method. The app's binding adapters are all static methods, so it
 * declares none.
 */
public interface DataBindingComponent {
}
