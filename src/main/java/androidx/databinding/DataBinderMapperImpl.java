package androidx.databinding;

// Stands in for the mapper the Android Gradle plugin generates; DataBindingUtil loads it by name.
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Adds this app's own mapper, so its layout ids resolve to its binding classes.
        addMapper(new com.jalnolin.filemanagerv2.DataBinderMapperImpl());
    }
}
