// Stand-in for the PDF creator's PDFImageView: an ImageView placed on the page.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.widget.ImageView;

public class PDFImageView extends PDFView {

    public PDFImageView(Context context) {
        super(new ImageView(context));
    }

    public void setImageResource(int resId) {
        ((ImageView) view).setImageResource(resId);
    }

    public void setImageScale(ImageView.ScaleType scaleType) {
        ((ImageView) view).setScaleType(scaleType);
    }
}
