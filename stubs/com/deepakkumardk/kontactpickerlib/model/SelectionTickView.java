// Stand-in for KontactPicker's SelectionTickView: the tick drawn on selected contacts (SmallView: a
// small tick).
package com.deepakkumardk.kontactpickerlib.model;

public abstract class SelectionTickView {
    private SelectionTickView() {
    }

    public static final class SmallView extends SelectionTickView {
        public static final SmallView INSTANCE = new SmallView();

        private SmallView() {
        }
    }
}
