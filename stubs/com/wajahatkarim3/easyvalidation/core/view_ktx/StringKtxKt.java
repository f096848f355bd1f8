// Stand-in for EasyValidation's String extension (StringKtxKt): a Validator for the given text.
package com.wajahatkarim3.easyvalidation.core.view_ktx;

import com.wajahatkarim3.easyvalidation.core.Validator;

public final class StringKtxKt {
    private StringKtxKt() {
    }

    public static Validator validator(String text) {
        return new Validator(text);
    }
}
