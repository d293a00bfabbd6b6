package androidx.databinding;

// Stands in for the interface the Android Gradle plugin generates; this app has no binding adapters.
public interface DataBindingComponent {
}
