package androidx.databinding;

/**
 * The app's data-binding mapper, which DataBindingUtil loads: the app module's mapper plus those of
 * the library modules, named by package (the mapper adds ".DataBinderMapperImpl") so that one left
 * out of the build is skipped.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gardeno.DataBinderMapperImpl());
        addMapper("com.lantaza");
        addMapper("com.dravavia.utils");
    }
}
