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
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.List;

public class QuestionView extends RelativeLayout {
    // region nested class
    public interface QuestionViewListener{
        public void onButtonClicked(QuestionView view, int buttonIndex,String message);
    }
    //endregion

    //region MEMBERS
    public QuestionViewListener listener;

    private View currentView;
    private LayoutInflater inflater;
    public Object externalData; //can be set by the clients so they could pass any type of data in any case
    //endregion

    public QuestionView(Context context) {
        super(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = inflater.inflate(R.layout.custom_question_view, this);

        currentView.findViewById(R.id.question_overlay_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /*
        This method constructs the view inside
        We need to call it each time we wish to use the control
        @params
            message - the message we wish to display - usually the question the user needs to answer
            buttons - an array containing all the buttons we wish to display
     */
    public QuestionView initWithTextAndButtons(String message,List<String> buttons){
        ((TextView)currentView.findViewById(R.id.question_message)).setText(message);

        LinearLayout footer = ((LinearLayout)currentView.findViewById(R.id.question_footer));
        int i = 0; //holds the index of each button
        for(final String buttonText : buttons)
        {
            RelativeLayout button = (RelativeLayout) inflater.inflate(R.layout.alerts_button, this, false);
            button.setId(i);
            TextView buttonTextView = (TextView) button.findViewById(R.id.button_text);
            buttonTextView.setText(buttonText);
            final QuestionView that = this;
            final int buttonIndex = i; //save the index in a final variable since loop increments it
            buttonTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One answer only, while the view fades out.
                    for (int index = 0; index < footer.getChildCount(); index++)
                        footer.getChildAt(index).findViewById(R.id.button_text).setOnClickListener(null);
                    UIHelper.fadeOutAndRemove(currentView);

                    if(listener != null){
                        listener.onButtonClicked(that, buttonIndex,buttonText);
                    }
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            if (i > 0) {
                params.addRule(RelativeLayout.LEFT_OF, i - 1);
            }
            button.setLayoutParams(params);

            footer.addView(button);
            i++;
        }

        return this;
    }

    public void show(){
        ViewGroup rootView = (ViewGroup) UIHelper.getTopView();
        if(rootView != null) {
            UIHelper.hideKeyboard(ActivitiesDataManager.getTopActivity(), rootView);

            Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in);
            currentView.setAnimation(animation);

            rootView.addView(currentView);
            ActivitiesDataManager.setShownViews(this.currentView);
        }
    }
}
