/*
 * Shows an entity's image inside a round badge: either a downloaded picture in a circular view, or
 * a system icon over a coloured background, with optional shortcut and selection markers.
 * initObjectImageWithHeader and initObjectImage first clear the previous state. They then pick the
 * entity, directly or through a related field, and either request its image URL through
 * APP.network() or choose an icon from its colour pickup value. Network callbacks read the colour
 * field, entity and defining type back from the openParams map the request started with.
 */
package com.solvaza.clarizen.controls.controls.objectImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ObjectImageHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.NetworkManager;
import com.solvaza.clarizen.presentationHandlers.PickupHandler;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;

public class ObjectImageControl extends RelativeLayout {
    private LayoutInflater inflater = null;
    private ImageView shortcutImage;
    private ImageView systemIcon;
    private CircularImageView customImage;
    private View view;
    private View selectedView;
    /**
     * Token for the latest getImageRequest call; the callback compares it by identity and clear()
     * nulls it, so only the newest request's response is applied.
     */
    private Object pendingImageRequest;

    public ObjectImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // With a non-null root, inflate attaches the layout to this control and returns the
        // control itself, so setting view's background paints behind all child images.
        view = inflater.inflate(R.layout.custom_image_object, this);
        systemIcon = (ImageView) view.findViewById(R.id.system_icon);
        customImage = (CircularImageView) view.findViewById(R.id.custom_image);
        selectedView = view.findViewById(R.id.item_selected);
        shortcutImage = (ImageView) view.findViewById(R.id.item_shct);
    }

    public void initObjectImageWithHeader(MobileHeader header, GenericEntity item, boolean toolbar) {
        this.clear();

        // Object-image headers take the entity image path. Other headers use the item's
        // implicitIcon when present, and otherwise let PickupHandler render the field's pickup
        // value into this control.
        if ("ObjectImage".equals(header.fieldApiName) || header.headerType == MobileHeader.HeaderType.RoundObjectImage) {
            GenericEntity data = this.getItemData(item, header);
            String associatedType = GenericEntityHelper.typeNameFromId(item.id());
            // Shortcut status comes from the type of the row item's own id, not from data, which
            // may be a related entity.
            boolean isShortcut = associatedType.equals("ShortcutLink");
            this.initObjectImageInternal(data, header.fieldApiName, toolbar, isShortcut);
            // if header is not object image
        } else if (item.getValue("implicitIcon") != null) {
            Integer implicitIcon = (Integer) item.getValue("implicitIcon");
            if (implicitIcon != null) {
                this.setObjectImageBackgroundAndIcon(R.drawable.round_blue_background, implicitIcon);
            }
        } else {
            PickupHandler pickupHandler = new PickupHandler();
            GenericEntity pickupData = getItemData(item, header);
            Object pickupValue = null;
            if (pickupData != null) {
                pickupValue = pickupData.getValue(header.fieldApiName);
            }

            pickupHandler.setImageValueToImageView(item, pickupValue, this, toolbar);
        }
    }

    private void initObjectImageInternal(GenericEntity itemData, String colorField, boolean toolbar, boolean isShortcut) {
        // A null entity leaves the control as clear() left it, so nothing is shown.
        if (itemData == null) return;

        String associatedType = GenericEntityHelper.typeNameFromId(itemData.id());
        String customImageUrl = itemData.valueAs(String.class, "ImageUrl");
        if (isShortcut) {
            this.markAsShortcut();
        }

        if (customImageUrl != null) { // Has specific User icon/Thumbnail
            // Puts the view's current width and height into the URL; before the first layout pass
            // both are 0, and the helper receives those zeros.
            String fullCustomImageUrl = ObjectImageHelper.addSizeToImageUrl(this.view.getWidth(), this.view.getHeight(), customImageUrl);
            // The callback reads these keys back: colorFieldName and definedIn choose the ring or
            // background colour, and entity chooses the fallback icon.
            Map<String, Object> openParams = new HashMap();
            openParams.put("colorFieldName", colorField);
            openParams.put("definedIn", associatedType);
            openParams.put("entity", itemData);

            this.getImageRequest(fullCustomImageUrl, openParams);
        } else {
            // Documents get no blue circle and show their icon in the circular view rather than as
            // the inner icon.
            boolean isNotDocument = !associatedType.equals("Document");
            if (isNotDocument) {
                this.view.setBackground(this.getResources().getDrawable(R.drawable.round_blue_background, null));
            }


            Object pickupValue = null;
            if (colorField != null && !colorField.isEmpty()) {
                pickupValue = itemData.getValue(colorField);
            }
            // The value is still the map from the server, or the PickupValue a handler read it as.
            String colorId = pickupValue instanceof PickupValue ? pickupValue.toString()
                    : pickupValue instanceof Map ? ((Map) pickupValue).get("id").toString() : "";
            // The helper maps the entity plus colour id to a drawable resource; only a positive
            // result is shown.
            Integer systemIconResource = ObjectImageHelper.getSystemIconForEntityWithColorValue(itemData, colorId, null);

            if (systemIconResource != null && systemIconResource > 0) {
                if (isNotDocument) {
                    this.setInnerImageView(systemIconResource);
                } else {
                    this.setCircularImageView(systemIconResource.intValue());
                }
            }

        }
    }

    /**
     * Clears first, so a reused control never keeps the previous item's image, shortcut marker or
     * background.
     */
    public void initObjectImage(GenericEntity itemData, String colorField, boolean toolbar, boolean isShortcut) {
        this.clear();
        this.initObjectImageInternal(itemData, colorField, toolbar, isShortcut);
    }

    /**
     * Only the selection overlay changes; the image beneath stays as it is.
     */
    public void toggleSelected(boolean isSelected) {
        this.selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    public void setObjectImageBackgroundAndIcon(int backgroundResource, int iconResource) {
        Drawable backgroundDrawable = this.getResources().getDrawable(backgroundResource, null);
        this.setObjectImageBackground(backgroundDrawable);
        this.setObjectImageIcon(iconResource, null);
    }

    public void setObjectImageBackground(Drawable drawable) {
        this.view.setBackground(drawable);
    }

    /**
     * A non-null size resizes the icon square in place on its existing layout params; null keeps
     * the layout's own size.
     */
    public void setObjectImageIcon(int icon, Integer size) {
        if (size != null) {
            ViewGroup.LayoutParams layoutParams = this.systemIcon.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
        }

        this.setInnerImageView(icon);
    }

    public void setObjectImageCustomIconFromUrl(String customImageUrl, ObjectImageHelper.ImageSizeOptions size) {
        // The empty openParams map gives the callback no colour field or entity, so a custom image
        // gets a transparent, zero-width border and the other branch gets the plain blue
        // background.
        String fullCustomImageUrl = ObjectImageHelper.setUrlImageSize(customImageUrl, size);
        Map<String, Object> openParams = new HashMap();

        this.getImageRequest(fullCustomImageUrl, openParams);
    }

    private void getImageRequest(String urlToGo, Map<String, Object> openParams) {
        // A fresh object per call gives each request a unique identity to match against later.
        final Object request = new Object();
        this.pendingImageRequest = request;
        APP.network().getUrlResponse(urlToGo, openParams, new NetworkManager.UrlRequestListener() {
            @Override
            public void onUrlComplete(Map<String, String> headers, byte[] response, Map<String, Object> openParams) {
                // A later request or clear() has replaced the token, so this response belongs to
                // an earlier item and is dropped.
                if (request != pendingImageRequest) return;
                String colorField = null;
                GenericEntity itemData = null;
                PickupValue colorValue = null;

                if (openParams != null) {
                    colorField = openParams.get("colorFieldName") == null ? null : openParams.get("colorFieldName").toString();
                    itemData = (GenericEntity) openParams.get("entity");
                    if (colorField != null) {
                        colorValue = itemData.<PickupValue>valueAs(PickupValue.class, colorField);
                    }
                }

                // The CustomImage response header picks the branch: "1" means the body is a
                // picture for the circle, while any other value or no header draws the colour
                // background and system icon and ignores the body.
                String isCustomImage = headers.get("CustomImage");
                if (isCustomImage != null && isCustomImage.equals("1")) {
                    Integer colorResource = null;
                    if (colorValue != null) {
                        // colorForField turns the pickup value into a colour resource that
                        // setCircularImageView draws as a 2 dp ring; with no colour value the ring
                        // is transparent and zero wide.
                        colorResource = APP.systemPreferences().colorForField(colorField, openParams.get("definedIn").toString(), colorValue, getResources());
                    }
                    Bitmap imageBitmap = ObjectImageHelper.bitmapFromByteArray(response);

                    setCircularImageView(imageBitmap, colorResource);
                } else {

                    if (colorValue != null) {
                        view.setBackground(APP.systemPreferences().backgroundDrawableColorForField(colorField, openParams.get("definedIn").toString(), colorValue, getResources()));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.round_blue_background, null));
                    }
                    // Falls back to the same entity-and-colour icon lookup used when no image URL
                    // exists.
                    String colorValueKey = ObjectImageHelper.getColorValue(colorValue);
                    Integer resourceId = ObjectImageHelper.getSystemIconForEntityWithColorValue(itemData, colorValueKey, null);
                    if (resourceId != null && resourceId > 0) {
                        setInnerImageView(resourceId);
                    }
                }

            }
        });
    }

    /**
     * Unlike getImageRequest, no token is checked, no background is set, and any picture is shown
     * without a coloured ring.
     */
    public void setImageRequestForImageUrl(String imageUrl, Map<String, Object> openParams) {
        APP.network().getUrlResponse(imageUrl, openParams, new NetworkManager.UrlRequestListener() {
            @Override
            public void onUrlComplete(Map<String, String> headers, byte[] response, Map<String, Object> openParams) {
                String colorField = null;
                GenericEntity itemData = null;
                PickupValue colorValue = null;

                if (openParams != null) {
                    colorField = openParams.get("colorFieldName") == null ? null : openParams.get("colorFieldName").toString();
                    itemData = (GenericEntity) openParams.get("entity");
                    if (colorField != null) {
                        colorValue = itemData.<PickupValue>valueAs(PickupValue.class, colorField);
                    }
                }

                String isCustomImage = headers.get("CustomImage");
                // A body alone is enough here: a response without the CustomImage header but with
                // non-empty bytes is still decoded as a picture, and only a null or empty body
                // falls back to the icon.
                if ((isCustomImage != null && isCustomImage.equals("1")) || (response != null && response.length > 0)){

                    Bitmap imageBitmap = ObjectImageHelper.bitmapFromByteArray(response);

                    setCircularImageView(imageBitmap, null);
                } else {

                    String colorValueKey = ObjectImageHelper.getColorValue(colorValue);
                    Integer resourceId = ObjectImageHelper.getSystemIconForEntityWithColorValue(itemData, colorValueKey, null);
                    if (resourceId != null && resourceId > 0) {
                        setInnerImageView(resourceId);
                    }
                }

            }
        });
    }

    /**
     * Also drops the pending token, so callbacks from earlier getImageRequest calls are ignored.
     */
    private void clear() {
        this.pendingImageRequest = null;
        this.view.setBackground(null);
        this.shortcutImage.setVisibility(View.GONE);
        this.systemIcon.setVisibility(View.GONE);
        this.systemIcon.setImageBitmap(null);
        this.customImage.setVisibility(View.GONE);
        this.customImage.setImageBitmap(null);
    }

    private void markAsShortcut() {
        this.shortcutImage.setVisibility(View.VISIBLE);
    }

    /**
     * With a relatedFieldApiName the image belongs to the entity stored in that field, which is
     * null when unset; otherwise it belongs to the item itself.
     */
    private GenericEntity getItemData(GenericEntity item, MobileHeader header) {
        GenericEntity itemData = null;

        if (header != null && header.relatedFieldApiName != null) {
            itemData = item.valueAs(GenericEntity.class, header.relatedFieldApiName);
        } else {
            itemData = item;
        }

        return itemData;
    }

    private void setInnerImageView(int resourceId) {
        // A non-positive id is ignored and leaves the icon hidden as clear() left it.
        if (resourceId > 0) {
            this.systemIcon.setImageResource(resourceId);
            this.systemIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setCircularImageView(Bitmap imageBitmap, Integer borderColor) {
        // A null bitmap leaves the circular view unchanged.
        if (imageBitmap != null) {
            this.customImage.setImageBitmap(imageBitmap);
            this.customImage.setVisibility(View.VISIBLE);

            if (borderColor != null) {
                this.customImage.setBorderColor(this.getResources().getColor(borderColor));
                // 2 dp is converted to pixels for the screen's density.
                this.customImage.setBorderWidth(UIHelper.dpToPx(2, this.getResources()));
            } else {
                this.customImage.setBorderColor(this.getResources().getColor(android.R.color.transparent));
                this.customImage.setBorderWidth(0);
            }
        }
    }

    /**
     * Resource-based variant that always draws without a ring.
     */
    private void setCircularImageView(int imageResource) {
        if (imageResource > 0) {
            this.customImage.setImageResource(imageResource);
            this.customImage.setVisibility(View.VISIBLE);
            this.customImage.setBorderColor(this.getResources().getColor(android.R.color.transparent));
            this.customImage.setBorderWidth(0);
        }
    }
}
