// Stand-in for Data Binding's DataBinderMapper: a module's layout-to-binding mapper, which names the
// mappers of the modules it depends on. The app binds no layout, so the mapping itself is not here.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
