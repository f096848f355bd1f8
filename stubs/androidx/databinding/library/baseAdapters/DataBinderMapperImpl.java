// Stand-in for Data Binding's base adapters mapper (baseAdapters.DataBinderMapperImpl): a
// DataBinderMapper with no dependencies.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
