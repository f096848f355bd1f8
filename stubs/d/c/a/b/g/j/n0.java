// Stand-in for an unnamed ML Kit internal type (minified d.c.a.b.g.j.n0) that
// com.google.mlkit.common.internal.registrar.a calls: a(name) records the component name given.
package d.c.a.b.g.j;

import java.util.ArrayList;
import java.util.List;

public final class n0 {
    private static final List<String> names = new ArrayList<>();

    private n0() {
    }

    public static synchronized void a(String name) {
        names.add(name);
    }
}
