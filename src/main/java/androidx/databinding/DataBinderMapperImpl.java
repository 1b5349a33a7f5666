/*
 * Registers a single mapper in the merged set when it is constructed, so layouts resolve to their
 * binding classes through it.
 */
package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates by this name. As the data-binding compiler writes it, it
 * only adds the app's own mapper; that mapper's collectDependencies brings in the library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.pelvitix.laozi.DataBinderMapperImpl());
  }
}
