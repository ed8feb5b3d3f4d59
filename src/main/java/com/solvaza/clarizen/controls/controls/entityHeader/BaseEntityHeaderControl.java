/*
 * Shows a header for one entity, an icon or image with a title, inside a layout the subclass picks
 * by resource ids. The constructor inflates that layout without attaching it, so callers must
 * place getHeaderView() themselves. fillWithEntity stores the entity and posts the real work to
 * the current thread's looper: the Name permission check, the cache update, the icon and the
 * title. typeName and isWhite must be set before that work runs. fieldsForRetrieve lists the
 * fields this work reads, and subclasses extend it. Camera results and action sheets go out
 * through the listener, which must be set first.
 */
package com.solvaza.clarizen.controls.controls.entityHeader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.camera.CameraHandler;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.dataObjects.UploadImageData;
import com.solvaza.clarizen.handlers.UploadHandler;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.solvaza.clarizen.valueTypes.permissions.FieldPermission;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEntityHeaderControl extends RelativeLayout implements CameraHandler.CameraListener{
    private CameraHandler cameraHandler;
    private UploadHandler uploadHandler;

    /**
     * Metadata type name that drives the icon, title and field list; it must be non-null before
     * the posted fill runs, since equals is called on it.
     */
    public String typeName;
    /**
     * When true, the title text switches to black, and subclasses do the same for their extra
     * labels.
     */
    public boolean isWhite;
    /**
     * Inflated layout root; it is not a child of this control.
     */
    protected View view;
    public ObjectImageControl imageView;
    public TextView labelTitle;
    public GenericEntity entity;

    /**
     * These three are called from the base constructor before subclass fields are initialised, so
     * implementations must return constants only.
     */
    protected abstract int getLayoutFile();
    protected abstract int getImageViewId();
    protected abstract int getTitleViewId();

    /**
     * Receiver for camera, action sheet, path and contact events; it is dereferenced without a
     * null check.
     */
    public EntityHeaderListener listener;
    public interface EntityHeaderListener {
        BaseActivity entityHeaderGetBaseActivity();
        void entityHeaderDidFinishedWithBitmap(Bitmap bitmap);
        void entityHeaderDidCreateActionSheet(View view);
        void entityHeaderPathItemClicked(GenericEntity entity);
        void entityHeaderFinishedWithNumberForCall(String number);
        void entityHeaderFinishedWithNumberForSMS(String number);
        void entityHeaderFinishedWithNumberForEmail(String email);


    }

    public BaseEntityHeaderControl(Context context) {
        super(context);

        // attachToRoot is false, so the inflated tree is returned unattached and this
        // RelativeLayout itself stays empty.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(getLayoutFile(), this, false);

        imageView = (ObjectImageControl) view.findViewById(getImageViewId());
        labelTitle = (TextView) view.findViewById(getTitleViewId());
    }

    public View getHeaderView()
    {

        return view;
    }


    public void fillWithEntity(GenericEntity item) {
        entity = item;
        final BaseEntityHeaderControl that = this;
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. The body runs after this method returns, so a subclass's code after
        // super.fillWithEntity runs first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                PermissionsValue permissions =  entity.permissions();
                boolean nameWrite = false;
                if (permissions != null) {
                    // Only the Name field decides whether the image is clickable. If several Name
                    // entries exist, the last one wins; a null permission set leaves it not
                    // writable.
                    for (FieldPermission permission: permissions.fieldPermissions){
                        if (permission.fieldName.equals("Name")){
                            nameWrite = permission.permissions.equals(PermissionsValue.FieldPermissions.ReadWrite);
                        }
                    }
                }
                // The cache takes a list, so the single entity is wrapped and keyed by its display
                // key.
                List<GenericEntity> generics = new ArrayList<GenericEntity>();
                generics.add(entity);
                APP.referencedObjectsCache().updateCacheWithEntities(generics, GenericEntityHelper.displayKeyForEntity(entity));

                if (typeName.equals("Document")) {
                    // Documents get a file-type icon instead of an image. A PickupValue gives its
                    // string form; any other value is cast to a Gson map and its "id" is used;
                    // with no FileType the generic document path is kept.
                    Object fileType = entity.getValue("FileType");
                    String fileTypeText = "/FileType/Document";
                    if (fileType != null) {
                        if (fileType instanceof PickupValue) {
                            fileTypeText = ((PickupValue)fileType).toString();


                        } else {
                            LinkedTreeMap fileTypeDic = (LinkedTreeMap) fileType;
                            fileTypeText = fileTypeDic.get("id").toString();
                        }
                    }
                    int imageResId = APP.systemPreferences().iconForTypeColorAndSize(fileTypeText, SystemPreferences.SystemIconColor.SystemIconColorBlue, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
                    // A non-positive id means no icon matched, so the image is left as it was.
                    if (imageResId > 0) {
                        imageView.setObjectImageIcon(imageResId, imageView.getWidth());
                    }
                } else {
                    fillImageView();


                    // Tapping the image is wired only when the type allows custom images and the
                    // user can write Name.
                    if (APP.metadata().typeSupportsCustomImage(typeName) && nameWrite) {
                        imageView.setOnClickListener(new ImageClickListener(that));
                    }

                }
                // The title is the type's display field, formatted by the handler matched to that
                // field and type.
                String displayField = APP.metadata().getTypeDisplayField(typeName);
                PresentationHandler presentationHandler = PresentationHandlersFactory.getHandlerForField(displayField, typeName);
                Object valueObj = entity.getValue(displayField);
                String title = presentationHandler.getItemHeaderValueDisplay(valueObj);
                if (isWhite) {

                    labelTitle.setTextColor(getResources().getColor(R.color.c_black));
                }
                labelTitle.setText(title);
            }
        });


    }

    public class ImageClickListener implements OnClickListener {
        private BaseEntityHeaderControl parent;

        public ImageClickListener(BaseEntityHeaderControl parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(View view) {
        }
    }

    public String getLabelTitle()
    {
        // This reflects the entity's title only after the posted work in fillWithEntity has run.
        return labelTitle.getText().toString();
    }

    /**
     * Display field, plus ImageUrl when the type supports custom images; subclasses append to the
     * returned list.
     */
    public List<String> fieldsForRetrieve() {

        List<String> fields = new ArrayList<String>();
        fields.add(APP.metadata().getTypeDisplayField(typeName));
        if (APP.metadata().typeSupportsCustomImage(typeName)) {
            fields.add("ImageUrl");
        }
        return fields;
    }


    private void fillImageView() {
        String imageField = null;
        // Work items show their track status in the image; other types pass null.
        if (APP.metadata().getSuperClassForType(typeName).equals("WorkItem")) {
            imageField = "TrackStatus";
        }
        // The last argument is true when the type encoded in the entity id is ShortcutLink.
        imageView.initObjectImage(entity, imageField, false, GenericEntityHelper.typeNameFromId(entity.id()).equals("ShortcutLink"));
    }

    @Override
    public void cameraHandlerFinishWithData(CameraHandler cameraHandler, UploadImageData data) {
        // Only the bitmap from the camera data reaches the listener.
        listener.entityHeaderDidFinishedWithBitmap(data.bitmap);
    }

    @Override
    public void cameraHandlerDidCreateActionSheetView(CameraHandler cameraHandler, View actionSheetView) {
        listener.entityHeaderDidCreateActionSheet(actionSheetView);
    }


}
