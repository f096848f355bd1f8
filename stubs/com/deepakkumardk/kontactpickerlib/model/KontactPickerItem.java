// Stand-in for KontactPicker's KontactPickerItem: the picker's settings. The picker here is the
// platform's contact picker, which draws its own list, so the look settings are kept but not applied.
package com.deepakkumardk.kontactpickerlib.model;

public class KontactPickerItem {
    private boolean debugMode;
    private boolean includePhotoUri;
    private ImageMode imageMode;
    private Integer themeResId;
    private SelectionTickView selectionTickView;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setIncludePhotoUri(boolean includePhotoUri) {
        this.includePhotoUri = includePhotoUri;
    }

    public void setImageMode(ImageMode imageMode) {
        this.imageMode = imageMode;
    }

    public void setThemeResId(Integer themeResId) {
        this.themeResId = themeResId;
    }

    public void setSelectionTickView(SelectionTickView selectionTickView) {
        this.selectionTickView = selectionTickView;
    }
}
