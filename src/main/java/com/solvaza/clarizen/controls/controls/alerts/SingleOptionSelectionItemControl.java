/*
 * Draws one option row with a text and a check icon. Its selected state is whether selectionId is
 * non-null: setSelected stores an id and shows the "on" icon, and clearSelected does the reverse.
 * A tap does not change the state; it is only forwarded to listener, which decides what to check
 * or clear.
 */
package com.solvaza.clarizen.controls.controls.alerts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.R;

public class SingleOptionSelectionItemControl extends RelativeLayout {
    //region NESTED CLASSES
    public interface SingleOptionSelectionItemListener{
        public void onSingleSelectionItemClick(SingleOptionSelectionItemControl control);
    }
    //endregion

    //region MEMBERS
    public SingleOptionSelectionItemListener listener;
    private View view;
    /**
     * Null means unselected; any non-null id, even one shared by another row, counts as selected.
     */
    private String selectionId = null;
    private TextView textView;
    private ImageView checkIcon;
    //endregion

    public SingleOptionSelectionItemControl(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_single_select_view, this);
        this.textView = (TextView)this.view.findViewById(R.id.single_select_text);
        this.checkIcon = (ImageView)this.view.findViewById(R.id.single_select_icon);

        final SingleOptionSelectionItemControl that = this;
        // The listener is called without a null check, so it must be set before the row can be
        // tapped.
        this.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleOptionSelectionItemControl.this.listener.onSingleSelectionItemClick(that);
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

    public void initWithTextAndSelectionId(String text,String selectionId){
        this.textView.setText(text);
        // A null id leaves the icon as the layout first draws it and the row unselected.
        if(selectionId != null){
            this.setSelected(selectionId);
        }
    }

    public void setSelected(String id){
        // This is a String overload, separate from View.setSelected(boolean), so the view's own
        // selected state is not touched.
        this.selectionId = id;
        this.checkIcon.setImageResource(R.drawable.ic_checkcircle_on);
    }

    public void clearSelected(){
        this.selectionId = null;
        this.checkIcon.setImageResource(R.drawable.ic_checkcircle_off);
    }

    @Override
    public boolean isSelected(){
        return this.selectionId != null;
    }

    public String getSelectionId(){
        return this.selectionId;
    }
}
