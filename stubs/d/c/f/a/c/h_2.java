// Stand-in for an unnamed ML Kit internal type (minified d.c.f.a.c.h) that
// com.google.mlkit.common.internal.registrar.a takes in its constructor; nothing reads it.
package d.c.f.a.c;

public final class h_2 {
}
