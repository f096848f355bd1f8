// Stand-in for Dhaval2404's ImagePicker: starts the platform's image chooser (ACTION_GET_CONTENT,
// image/* limited to the gallery MIME types) for a result; the caller reads the picked image's Uri
// from the result Intent's data. The platform chooser returns the image as it is, so the crop, size,
// compression and folder settings are kept but not applied. A result with code RESULT_ERROR carries
// its message under EXTRA_ERROR.
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.io.File;

public final class ImagePicker {
    /** Result code of a pick that failed. */
    public static final int RESULT_ERROR = 64;
    /** Result extra holding the error message of a failed pick. */
    public static final String EXTRA_ERROR = "com.github.dhaval2404.imagepicker.ERROR";

    public static final Companion Companion = new Companion();

    private ImagePicker() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }

        /** The error message of a failed pick. */
        public String getError(Intent data) {
            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
            return error != null ? error : "Unknown Error!";
        }
    }

    public static final class Builder {
        private final Fragment fragment;
        private boolean crop;
        private int maxWidth;
        private int maxHeight;
        private int maxSizeKb;
        private File saveDir;
        private String[] mimeTypes = new String[0];

        private Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder crop() {
            this.crop = true;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public Builder compress(int maxSize) {
            this.maxSizeKb = maxSize;
            return this;
        }

        public Builder saveDir(File file) {
            this.saveDir = file;
            return this;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public void start(int reqCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            fragment.startActivityForResult(intent, reqCode);
        }
    }
}
