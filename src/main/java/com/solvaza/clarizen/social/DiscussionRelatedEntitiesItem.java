/*
 * Shows one related entity as an image and its display name, and reports a tap on the row to the
 * listener. The click handler set in initLayout reads the listener and relatedEntity fields, so
 * initialize must run before the row can be tapped. The image is requested only when the entity
 * has a non-empty ImageUrl value.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.HashMap;
import java.util.Map;

public class DiscussionRelatedEntitiesItem extends LinearLayout {

    private View view;
    private ObjectImageControl discussionRelatedEntitiesItemImage;
    private TextView discussionRelatedEntitiesItemLabel;
    private DiscussionRelatedEntities.DiscussionRelatedEntitiesListener listener;
    private GenericEntity relatedEntity;


    public DiscussionRelatedEntitiesItem(Context context) {
        super(context);
        initLayout(context);
    }

    public DiscussionRelatedEntitiesItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DiscussionRelatedEntitiesItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public DiscussionRelatedEntitiesItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context){
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.discussion_related_entities_item, this);

        discussionRelatedEntitiesItemImage = (ObjectImageControl)view.findViewById(R.id.discussionRelatedEntitiesItemImage);
        discussionRelatedEntitiesItemLabel = (TextView)view.findViewById(R.id.discussionRelatedEntitiesItemLabel);
        // inflate returns this view as the root, so the click covers the whole row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.DiscussionRelatedEntitiesListenerClicked(relatedEntity);
            }
        });
    }

    public void initialize(GenericEntity entityObject, DiscussionRelatedEntities.DiscussionRelatedEntitiesListener listener)
    {
        this.listener = listener;
        this.relatedEntity = entityObject;
        String imageUrl = entityObject.valueAs(String.class,"ImageUrl");
        // A null or empty ImageUrl skips the request and leaves the image control unchanged.
        if(imageUrl!=null && imageUrl.length() > 0)
        {
            String type = GenericEntityHelper.typeNameFromId(entityObject.id());
            String colorFieldName = null;
            // Types whose metadata superclass is WorkItem colour their image by TrackStatus; all
            // others pass a null colour field name.
            String superClass = APP.metadata().getSuperClassForType(type);
            if(superClass.equals("WorkItem"))
                colorFieldName = "TrackStatus";
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("colorFieldName", colorFieldName);
            params.put("definedIn", type);
            params.put("entity", entityObject);

            // The request uses the image URL from the user settings; the entity's own ImageUrl
            // only decides whether a request is made.
            discussionRelatedEntitiesItemImage.setImageRequestForImageUrl(APP.userSettings().imageUrl, params);
        }

        discussionRelatedEntitiesItemLabel.setText(entityObject.displayValue());
    }

}
