/*
 * Draws a row of page dots, one child view per page, and enlarges the dot of the current page.
 * initIndicator must run first: it inflates the dots and keeps them in indicators, which
 * markSelected then resizes by index.
 */
package com.solvaza.clarizen.controls.controls.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeSwipeIndicatorControl extends LinearLayout {

    //region Vars

    private final LayoutInflater inflater;
    private LinearLayout view;
    /**
     * Dots in page order, so index i in this list is page i.
     */
    private List<LinearLayout> indicators;

    //endregion

    //region Init

    public HomeSwipeIndicatorControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (LinearLayout)inflater.inflate(R.layout.custom_swipe_indicator, this);

        indicators = new ArrayList<>();
    }

    //endregion

    //region Overrides

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //endregion

    //region Indicator Builder

    public void initIndicator(int count, int selectedIndex){

        // A single page needs no indicator, so the whole row is hidden and no dots are made. A
        // count of zero adds nothing but leaves the row visible.
        if (count == 1){
            view.setVisibility(GONE);
            return;
        }

        for (int i=0; i < count; i++){

            // Inflated with attachToRoot false, so the item gets layout params from this parent
            // that can be edited before addView. Dots other than the selected one keep the size
            // and alpha set in the item layout.
            LinearLayout item = (LinearLayout)inflater.inflate(R.layout.custom_swipe_indicator_item, this, false);
            if (i == selectedIndex){

                int size = UIHelper.dpToPx(12, getResources());
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.height = size;
                params.width = size;
                item.setLayoutParams(params);
                item.setAlpha(1.0f);
            }
            indicators.add(item);
            view.addView(item);
        }
    }

    public void markSelected(int position){

        for (int i=0; i < indicators.size(); i++){

            LinearLayout item = indicators.get(i);
            // Every dot is reset on each call: the chosen one goes to 12dp at full opacity, the
            // rest to 6dp at half opacity. A position outside the list leaves all dots small.
            if (i == position){

                int size = UIHelper.dpToPx(12, getResources());
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.height = size;
                params.width = size;
                item.setLayoutParams(params);
                item.setAlpha(1.0f);
            }
            else{
                int size = UIHelper.dpToPx(6, getResources());
                ViewGroup.LayoutParams params = item.getLayoutParams();
                params.height = size;
                params.width = size;
                item.setLayoutParams(params);
                item.setAlpha(0.5f);
            }
        }
    }

    //endregion
}
