/*
 * User header with buttons for office call, mobile call, mobile SMS and email, and an optional
 * job-title line. fieldsForRetrieve adds the contact fields and the job title. fillWithEntity
 * reads them right after posting the base work, then enableUserActions wires each button whose
 * value validates and dims the rest. A tap goes through OnUserConnectClickListener, which passes
 * the stored number or address to the listener method matching its ConnectType.
 */
package com.solvaza.clarizen.controls.controls.entityHeader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.helpers.ItemPathHelper;
import com.solvaza.clarizen.helpers.UserCollaborationHelper;

import java.util.List;

public class UserItemHeaderControl extends BaseEntityHeaderControl {

    /**
     * Picks which listener callback a button tap reaches.
     */
    public enum ConnectType {
        CALL,
        SMS,
        EMAIL
    }

    private ImageView officePhoneView;
    private ImageView mobilePhoneView;
    private ImageView emailView;
    private ImageView mobilePhoneSMSView;

    /**
     * Contact values read in fillWithEntity and checked in enableUserActions.
     */
    private String officePhone;
    private String mobilePhone;
    private String email;

    public UserItemHeaderControl(Context context) {
        super(context);
    }

    @Override
    public List<String> fieldsForRetrieve() {
        List<String> fields = super.fieldsForRetrieve();
        fields.add("JobTitle." + APP.metadata().getTypeDisplayField("JobTitle"));
        fields.add("MobilePhone");
        fields.add("OfficePhone");
        fields.add("Email");
        fields.add("State");

        return fields;
    }

    @Override
    public void fillWithEntity(GenericEntity entity) {
        super.fillWithEntity(entity);
        this.entity = entity;
        // The layout must contain all four ids; a missing one leaves a null view that
        // enableUserActions dereferences.
        officePhoneView = (ImageView) view.findViewById(R.id.item_header_call_office);
        mobilePhoneView = (ImageView) view.findViewById(R.id.item_header_call_mobile);
        mobilePhoneSMSView = (ImageView) view.findViewById(R.id.item_header_text_mobile);
        emailView = (ImageView) view.findViewById(R.id.item_header_email);

        officePhone = entity.valueAs(String.class, "OfficePhone");
        mobilePhone = entity.valueAs(String.class, "MobilePhone");
        email = entity.valueAs(String.class, "Email");
        String path = ItemPathHelper.getPathForData(entity);

        if (path != null && !path.isEmpty()) {
            // The path appears as the job title only when it has no "›" separator. A single
            // segment such as "Engineer" is shown, while "A › B" is not.
            if (!path.contains("\u203a")) {
                TextView tv = (TextView) view.findViewById(R.id.item_header_job_title);
                tv.setText(path);
                tv.setVisibility(VISIBLE);
                if (isWhite) {
                    tv.setTextColor(getResources().getColor(R.color.c_black));
                }

            }
        }


        enableUserActions();

    }

    private void enableUserActions() {
        // The office phone is checked with the mobile rule too. A null or failing value leaves the
        // button without a listener, at half opacity.
        if (officePhone != null && UserCollaborationHelper.isValidMobile(officePhone)) {

            officePhoneView.setOnClickListener(new OnUserConnectClickListener(UserItemHeaderControl.ConnectType.CALL, officePhone));

        } else {
            officePhoneView.setAlpha(0.5f);
        }

        // One mobile value drives both the call and the SMS button, so they enable or dim
        // together.
        if (mobilePhone != null && UserCollaborationHelper.isValidMobile(mobilePhone)) {


            mobilePhoneView.setOnClickListener(new OnUserConnectClickListener(UserItemHeaderControl.ConnectType.CALL, mobilePhone));
            mobilePhoneSMSView.setOnClickListener(new OnUserConnectClickListener(UserItemHeaderControl.ConnectType.SMS, mobilePhone));
        } else {
            mobilePhoneView.setAlpha(0.5f);
            mobilePhoneSMSView.setAlpha(0.5f);
        }

        // Email uses the mail check instead of the phone check.
        if (email != null && UserCollaborationHelper.isValidMail(email)) {


            emailView.setOnClickListener(new OnUserConnectClickListener(UserItemHeaderControl.ConnectType.EMAIL, email));
        } else {
            emailView.setAlpha(0.5f);

        }
    }




    private class OnUserConnectClickListener implements OnClickListener {


        private UserItemHeaderControl.ConnectType type;
        private String connection;


        public OnUserConnectClickListener(ConnectType type, String connection) {
            this.type = type;
            this.connection = connection;
        }

        @Override
        public void onClick(View view) {
            // EMAIL reaches the callback named for numbers, passing the address.
            if (type.equals(ConnectType.CALL)) {
                listener.entityHeaderFinishedWithNumberForCall(connection);
            } else if (type.equals(ConnectType.SMS)) {
                listener.entityHeaderFinishedWithNumberForSMS(connection);
            } else if (type.equals(ConnectType.EMAIL)) {
                listener.entityHeaderFinishedWithNumberForEmail(connection);
            }
        }
    }

    @Override
    protected int getLayoutFile() {
        return R.layout.custom_user_item_header;
    }

    @Override
    protected int getImageViewId() {
        return R.id.item_header_icon;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.item_header_title;
    }

}
