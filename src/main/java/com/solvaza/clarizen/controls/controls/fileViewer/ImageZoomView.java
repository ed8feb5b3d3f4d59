/*
 * Shows a bitmap that can be zoomed and panned. The constructor inflates the custom_image_zoom
 * layout into this LinearLayout and keeps its subsampling image view, which setImageBitmap then
 * fills.
 */
package com.solvaza.clarizen.controls.controls.fileViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ImageZoomView extends LinearLayout {
    private View view;
    private SubsamplingScaleImageView imageView;

    public ImageZoomView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_image_zoom, this);
        imageView = (SubsamplingScaleImageView) view.findViewById(R.id.image_zoom);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The pan limit is set on every call, before the image, so each bitmap shown uses the
        // library's centre pan limit.
        imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
        imageView.setImage(ImageSource.bitmap(bitmap));
    }
}
