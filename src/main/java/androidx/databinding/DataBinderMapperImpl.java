package androidx.databinding;

/**
 * The app's data-binding mapper, which DataBindingUtil loads: the app module's mapper plus those of
 * the library modules, named so that one left out of the build is skipped.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.gardeno.DataBinderMapperImpl());
        addMapper("com.lantaza.DataBinderMapperImpl");
        addMapper("com.dravavia.utils.DataBinderMapperImpl");
    }
}
