/*
 * Shows the bitmap held by ActivitiesDataManager in a zoomable ImageZoomView added to the fragment
 * container, with a black back arrow as the home icon.
 */
package com.solvaza.clarizen.activities;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.fileViewer.ImageZoomView;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

public class ImageCropperActivity extends BaseSecondStageActivity {

	@Override
	protected void setUpFragment() {
        // The bitmap is read from ActivitiesDataManager, so whoever opens this screen must store
        // it there first.
        Bitmap bitmap = ActivitiesDataManager.getCropImageBitmap();
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.fragment_container);
        ImageZoomView image = new ImageZoomView(this);
        image.setImageBitmap(bitmap);
        frameLayout.addView(image);
	}

    @Override
    protected int getHomeIcon() {
        return R.drawable.action_bar_back_black;
    }
}
