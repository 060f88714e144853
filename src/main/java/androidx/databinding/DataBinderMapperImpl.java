package androidx.databinding;

/** The app's data-binding mappers, which DataBindingUtil loads (the data-binding build writes this class). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.chat.uikit.DataBinderMapperImpl());
    }
}
