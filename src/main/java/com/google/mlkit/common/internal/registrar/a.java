/*
 * The constructor ignores its argument and passes "common" to n0.a.
 */
package com.google.mlkit.common.internal.registrar;

import d.c.a.b.g.j.n0;
import d.c.f.a.c.h_2;

public final class a {

  public a(h_2 application) {
    n0.a("common");
  }
}
