/*
 * Click listener that does nothing; used for the picker's cancel button.
 */
package com.aldatix.wasoolipro.loan

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
