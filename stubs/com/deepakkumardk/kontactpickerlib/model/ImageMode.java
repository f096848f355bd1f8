// Stand-in for KontactPicker's ImageMode: how the picker shows contact pictures (UserImageMode: the
// contacts' own photos).
package com.deepakkumardk.kontactpickerlib.model;

public abstract class ImageMode {
    private ImageMode() {
    }

    public static final class UserImageMode extends ImageMode {
        public static final UserImageMode INSTANCE = new UserImageMode();

        private UserImageMode() {
        }
    }
}
