/*
 * Supplies one shared click listener that does nothing, set on the sheet's main button.
 */
package com.aldatix.wasoolipro.borrower;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
  public static final EmptyClickListener INSTANCE = new EmptyClickListener();

  @Override
  public final void onClick(View view) {
  }
}
