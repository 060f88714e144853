package androidx.databinding;

/** The app's binding adapters' holder (the data-binding build writes this interface); the app has none. */
public interface DataBindingComponent {
}
