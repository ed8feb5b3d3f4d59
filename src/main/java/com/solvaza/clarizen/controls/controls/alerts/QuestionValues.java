/*
 * Shows a single-choice question over the top view. initWithTextAndValues creates one
 * SingleOptionSelectionItemControl per value, preselects the first and registers this class as
 * each row's listener. selectedValueRow tracks the chosen index, or -1 when the user clears the
 * selection. OK reports the chosen value's id and cancel reports cancellation. Both go through
 * hide, which detaches both button listeners and fades the view out, so only one answer is sent.
 */
package com.solvaza.clarizen.controls.controls.alerts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.question.QuestionValue;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestionValues extends RelativeLayout implements SingleOptionSelectionItemControl.SingleOptionSelectionItemListener{
    //region NESTED CLASSES
    public interface QuestionValuesListener {
        void questionValueDidCancel();

        void questionValueDidSelectValue(String valueId);
    }

    //endregion

    //region MEMBERS
    private RelativeLayout view;
    public Object externalData; //can be set by the clients so they could pass any type of data in any case
    private Context context;
    public QuestionValuesListener listener;
    private List<QuestionValue> values;
    /**
     * An index into values and singleOptionSelections; 0 after init, and -1 when the user taps the
     * selected row again.
     */
    public int selectedValueRow = 0;
    /**
     * Kept parallel to values, so the same index picks a row and its QuestionValue.
     */
    private List<SingleOptionSelectionItemControl> singleOptionSelections;
    private TextView title;
    private LinearLayout valuesContainer;

    //endregion

    public QuestionValues(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (RelativeLayout) inflater.inflate(R.layout.custom_question_values, this);

        // The empty listener makes the overlay consume taps, so views underneath cannot be touched
        // while the question is open.
        this.findViewById(R.id.question_overlay_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        title = (TextView)view.findViewById(R.id.question_values_text);
        valuesContainer = (LinearLayout)view.findViewById(R.id.question_values_options_container);
        this.findViewById(R.id.question_cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionValues.this.hide();
                if(listener != null){
                    listener.questionValueDidCancel();
                }
            }
        });
        this.findViewById(R.id.question_ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no row selected (-1), OK does nothing and the dialog stays open.
                if(QuestionValues.this.selectedValueRow < 0){
                    return;
                }
                QuestionValues.this.hide();
                if(QuestionValues.this.listener != null){
                    // Reports the id of the QuestionValue at the selected index, not the row's
                    // text.
                    QuestionValues.this.listener.questionValueDidSelectValue(QuestionValues.this.values.get(QuestionValues.this.selectedValueRow).id);
                }
            }
        });
    }

    /*
        This method constructs the view inside
        We need to call it each time we wish to use the control
        @params
            text - displayed when presenting the view
            values - the values we wish to display
     */
    public QuestionValues initWithTextAndValues(String text,List<QuestionValue> values){
        // Only exact "<br />" tags become line breaks; other markup stays in the title.
        this.title.setText(this.stripHtml(text));
        this.values = values;
        // Resets the selection to the first row, matching the row preselected in the loop below.
        this.selectedValueRow = 0;
        this.singleOptionSelections = new ArrayList<>();
        int index = 0;
        for(QuestionValue value : values) {
            SingleOptionSelectionItemControl singleOptionSelectionItemControl = new SingleOptionSelectionItemControl(this.context);
            String selectedId = null;
            // Only the first row gets a non-null selection id, so only it starts checked.
            if (index == 0) //then it is the default selected value
            {
                selectedId = value.id;
            }
            singleOptionSelectionItemControl.initWithTextAndSelectionId(value.message, selectedId);
            singleOptionSelectionItemControl.listener = this;
            this.singleOptionSelections.add(singleOptionSelectionItemControl);
            this.valuesContainer.addView(singleOptionSelectionItemControl);
            index += 1;
        }
        return  this;
    }

    public void setSelectedValueRow(int currentValueIndex){
        this.clearSelections();
        this.selectedValueRow = currentValueIndex;
        // An index at or beyond the row count leaves every row cleared, while selectedValueRow
        // still takes the given value.
        if(this.singleOptionSelections.size() > currentValueIndex) {
            this.singleOptionSelections.get(currentValueIndex).setSelected(this.values.get(currentValueIndex).id);
        }
    }

    public void hide(){
        // One answer only, while the view fades out.
        findViewById(R.id.question_ok_button).setOnClickListener(null);
        findViewById(R.id.question_cancel_button).setOnClickListener(null);
        // Removes the inflated view, which is this control, since it was inflated with this as
        // root.
        UIHelper.fadeOutAndRemove(view);
    }

    public void show() {
        ViewGroup rootView = (ViewGroup) UIHelper.getTopView();

        // With no top view, nothing is added and the question is never shown.
        if (rootView != null) {
            UIHelper.hideKeyboard(ActivitiesDataManager.getTopActivity(), rootView);

            Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in);
            view.setAnimation(animation);

            rootView.addView(view);
            ActivitiesDataManager.setShownViews(this.view);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //region UTILS
    private String stripHtml(String text){
        // "Pick<br />one" becomes "Pick\r\none".
        return text.replace("<br />", "\r\n");
    }

    private void clearSelections(){
        for(SingleOptionSelectionItemControl control : this.singleOptionSelections){
            control.clearSelected();
        }
    }

    //endregion

    //region SingleOptionSelectionItemControl.SingleOptionSelectionItemListener METHODS
    @Override
    public void onSingleSelectionItemClick(SingleOptionSelectionItemControl control) {
        // Tapping the checked row clears it, leaving -1. Tapping another row clears all rows first
        // and checks that one. For example, with rows 0 to 2 and row 0 checked, tapping row 2 sets
        // selectedValueRow to 2.
        if(control.isSelected()){
            control.clearSelected();
            this.selectedValueRow = -1;
        }
        else{
            this.clearSelections();
            this.selectedValueRow = this.singleOptionSelections.indexOf(control);
            control.setSelected(this.values.get(this.selectedValueRow).id);
        }
    }

    //endregion
}
