/*
 * Wraps the app module's own mapper, added once in the constructor, so that merged lookups reach
 * it.
 */
package androidx.databinding;

/** The mapper DataBindingUtil loads: the app's, which lists the libraries' after it. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.solvevia.decibel.DataBinderMapperImpl());
    }
}
