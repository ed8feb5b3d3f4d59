/*
 * A sliding panel that shows one entity's properties for viewing, with Close and Add buttons. init
 * inflates the layout, shows a waiting spinner and picks a header control from the entity's type.
 * It then starts a PropertiesHandler with that header's fields and this panel as its listener. The
 * handler reports back through propertiesHandler_didRetrieveEntity or propertiesHandler_didFail,
 * and each of them removes the spinner. init must run before the panel is used, and listener must
 * be set before Add is tapped.
 */
package com.solvaza.clarizen.controls.controls.selectionProperties;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.entityHeader.BaseEntityHeaderControl;
import com.solvaza.clarizen.controls.controls.entityHeader.PathItemHeaderControl;
import com.solvaza.clarizen.controls.controls.entityHeader.SimpleItemHeaderControl;
import com.solvaza.clarizen.controls.controls.properties.PropertiesViewControl;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.handlers.PropertiesHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ObjectPropertiesGroup;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectionItemProperties extends RelativeLayout implements PropertiesHandler.Listener
{
	private PropertiesHandler propertiesHandler;
	private BaseEntityHeaderControl itemHeader;
	private String typeName;
	/**
	 * Kept from the constructor because init and createItemHeader build the inflater and header
	 * controls from it.
	 */
	private Context context;
	private PropertiesViewControl propertiesView;
	private View view;
	
	public SelectionItemProperties(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public SelectionItemProperties init(GenericEntity item)
	{
		// The click handlers below are anonymous classes, where "this" would mean the handler, so
		// the panel is captured here.
		final SelectionItemProperties self = this;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this panel as root attaches the layout to it, so view is the panel
		// itself.
		this.view = inflater.inflate(R.layout.custom_item_properties, this);
		// The empty handler makes the panel clickable, so taps on blank areas stop here instead of
		// reaching the views behind it.
		view.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
			}
		});
		
		
		// The spinner stays until one of the two handler callbacks removes it.
		UIHelper.showWaitingProgressView(getContext(), (ViewGroup)this.view);
		
		// Loaded once and shared by both buttons.
		final Animation exitDown = AnimationUtils.loadAnimation(this.getContext(), R.anim.exit_down);
		this.view.findViewById(R.id.item_action_close).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				self.setAnimation(exitDown);
				UIHelper.removeViewFromParent(self);
			}
		});
		this.view.findViewById(R.id.item_action_add).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is told before the panel is detached, so it gets the panel while it
				// is still in its parent.
				self.listener.selectionItemPropertiesDidAdd(self);
				self.setAnimation(exitDown);
				UIHelper.removeViewFromParent(self);
			}
		});
		
		this.propertiesView = (PropertiesViewControl)this.view.findViewById(R.id.properties_view);
		
		
		// The type comes from the id and decides which header is built.
		this.typeName = GenericEntityHelper.typeNameFromId(item.id());
		// Must come before the handler is created, because the handler is given this header's
		// fieldsForRetrieve.
		this.createItemHeader();
		
		// Results arrive asynchronously through the two callbacks below.
		this.propertiesHandler = new PropertiesHandler(item.id(), false, this.itemHeader.fieldsForRetrieve(), false, this);
		
		return this;
	}
	
	private void createItemHeader()
	{
		// A path header is used for Expense, ExpenseSheet, User, or any type whose superclass is
		// Case or WorkItem. For example, "Expense" gets a PathItemHeaderControl. Every other type
		// gets a simple header.
		String superClass = APP.metadata().getSuperClassForType(this.typeName);
		if (this.typeName.equals("Expense") || this.typeName.equals("ExpenseSheet") || this.typeName.equals("User") || superClass.equals("Case") || superClass.equals("WorkItem"))
		{
			this.itemHeader = new PathItemHeaderControl(this.context);
		}
		else
		{
			this.itemHeader = new SimpleItemHeaderControl(this.context);
		}
		// Type and colour flag are set before getHeaderView adds the header to its container.
		this.itemHeader.typeName = this.typeName;
		this.itemHeader.isWhite = true;
		((ViewGroup)this.view.findViewById(R.id.item_header_container)).addView(this.itemHeader.getHeaderView());
	}
	
	public void propertiesHandler_didRetrieveEntity(GenericEntity e, List<ObjectPersonalResponseData> personalResponse, List<MobileHeader> headers, ObjectPropertiesViewDefinition def, Map<String, List<String>> groupedFields)
	{
		this.itemHeader.fillWithEntity(e);
		List<ObjectPropertiesGroup> groups = new ArrayList<ObjectPropertiesGroup>();
		// Every header goes into one group labelled "Common".
		groups.add(new ObjectPropertiesGroup("Common", headers));
		
		this.propertiesView.disableTap = true;
		this.propertiesView.buildWithEntityInGroups(e, groups, true, headers);
		
		UIHelper.removeWaitingProgressView();
	}
	
	/**
	 * On failure the properties list is hidden and the error text is shown in its place.
	 */
	public void propertiesHandler_didFail(PropertiesHandler handler, ResponseError error)
	{
		UIHelper.removeWaitingProgressView();
		this.propertiesView.setVisibility(View.GONE);
		TextView tv = (TextView)this.view.findViewById(R.id.properties_error_msg);
		tv.setText(ErrorMessage.getMessageFromError(error));
		tv.setVisibility(View.VISIBLE);
	}
	
	public SelectionItemPropertiesListener listener;
	
	public interface SelectionItemPropertiesListener
	{
		public void selectionItemPropertiesDidAdd(SelectionItemProperties item);
	}
}
