// Stand-in for EasyValidation's EditText extension (EditTextKtxKt): a Validator for the EditText's
// current text.
package com.wajahatkarim3.easyvalidation.core.view_ktx;

import android.widget.EditText;

import com.wajahatkarim3.easyvalidation.core.Validator;

public final class EditTextKtxKt {
    private EditTextKtxKt() {
    }

    public static Validator validator(EditText editText) {
        return new Validator(editText.getText().toString());
    }
}
