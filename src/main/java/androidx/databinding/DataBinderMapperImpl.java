package androidx.databinding;

/**
 * Written by hand in place of the one the data-binding compiler generates. DataBindingUtil creates
 * it and it looks bindings up through the app's mapper and the mappers that one depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.obsalor.nurse.DataBinderMapperImpl());
  }
}
