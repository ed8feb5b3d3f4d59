/*
 * Helpers for entity images: adding size parameters to image URLs, scaling and decoding bitmaps,
 * and choosing an icon resource for an entity. The icon chooser first refines the type name, such
 * as recurring task, floating task, document file type or draft expense sheet. It then asks
 * APP.systemPreferences() for a resource by color, and falls back to a generic custom-item icon
 * for types prefixed "C_".
 */
package com.solvaza.clarizen.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.google.gson.internal.LinkedTreeMap;

public class ObjectImageHelper {
	/**
	 * Pixel size of 40dp. A value of 0 means it has not been computed yet.
	 */
	private static int imageMinimumSize;

	public enum ImageSizeOptions {
		SMALL, REGULAR, LARGE, EXTRA_LARGE
	}

    /**
     * SMALL leaves the URL unchanged. The others always append a new query with "?", so "img" with
     * REGULAR becomes "img?w=64&h=64".
     */
    public static String setUrlImageSize(String imageUrl,ImageSizeOptions size){
        String newUrl = imageUrl;

        switch (size){
    
            case SMALL:
                break;
            case REGULAR:
                newUrl += "?w=64&h=64";
                break;
            case LARGE:
                newUrl +="?w=128&h=128";
                break;
            case EXTRA_LARGE:
                newUrl +="?w=256&h=256";
                break;
            default:
                break;

        }
        return newUrl;
    }
    
    public static Bitmap resizeBitmapImage(Bitmap bitmap,int width, int height){
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
    
    /**
     * A null pickup gives "". Otherwise the result is the pickup's own toString.
     */
    public static String getColorValue(PickupValue colorPickUpValue){
    	if (colorPickUpValue == null)
    		return "";
    	
    	String color;
    	color = colorPickUpValue.toString();
    	if (color != null)
    		return color.toString();
    	
    	return "";
    }
    
    /**
     * Returns null for a null entity; otherwise returns a resource id, which can stay 0 or -1 when
     * no icon is found. A draft ExpenseSheet returns the gray icon directly. A Document tries its
     * file-type icon first. Other types resolve by color only when no id has been set yet.
     */
    public static Integer getSystemIconForEntityWithColorValue(GenericEntity entity, String colorIconValue, String stateId){
    	
    	if (entity != null){
    		String id = entity.id();
    		String typeName = GenericEntityHelper.typeNameFromId(id);
    		String iconString = typeName;
    		Integer iconResId = 0;
    		if (typeName.equals("Task")){
    			//if it's a recurring task, return the special system icon for the repeat task.
    			Object instanceNumberValue = entity.getValue("InstanceNumber");
    			// InstanceNumber may arrive as text such as "2.0", so only the part before the dot
    			// is parsed. Example: "2.0" gives 2, which is above 0, so the icon is
    			// OccuranceTask. A non-numeric value throws NumberFormatException.
    			if (instanceNumberValue != null && Integer.parseInt(instanceNumberValue.toString().split("\\.")[0]) > 0 ){
    				iconString = "OccuranceTask";
    			}
    			else if (!entity.getFieldValues().containsKey("Parent") || (entity.getFieldValues().containsKey("Parent") && entity.getValue("Parent") == null)){
    				//If this task has no parent
    				iconString = "FloatingTask";
    			}
    		}
    		else if (typeName.equals("Document")){
    			// FileType is read as a Gson map whose "id" holds the file-type id.
    			// "/FileType/Document" is used when the field is absent.
    			LinkedTreeMap docType = (LinkedTreeMap)entity.getValue("FileType");
    			String docTypeIdStr = "/FileType/Document";//defualt doc type    
    			if (docType != null )
    				docTypeIdStr = docType.get("id").toString();
    			
    			iconResId = APP.systemPreferences().iconForTypeColorAndSize(docTypeIdStr,SystemPreferences.SystemIconColor.SystemIconColorBlue, SystemPreferences.SystemIconSize.SystemIconSizeDefault);
    		}
    		else if(typeName.equals("ExpenseSheet")){
    			if (stateId != null && stateId.equals("/State/Draft"))
    				return R.drawable.expense_gray_icon;
    		}
    		
    		if (iconResId <= 0) {
    			// With no color value, a white icon is used. The blue branch applies only when a
    			// Document file-type lookup returned no id.
    			if (colorIconValue == null || colorIconValue.isEmpty()){
    				SystemPreferences.SystemIconColor color= SystemPreferences.SystemIconColor.SystemIconColorWhite;
    	    		if ("Document".equals(iconString)){
    	    			color = SystemPreferences.SystemIconColor.SystemIconColorBlue;
    	    		}
    	    		
    	    		iconResId = APP.systemPreferences().iconForTypeColorAndSize(iconString, color, null);
    			}
    			else{
    				iconResId = APP.systemPreferences().iconForTypeWithValue(iconString, colorIconValue);
    			}
    			
    			// -1 marks a failed lookup. Only custom types starting with "C_" get the
    			// CustomItem fallback.
    			if (iconResId == -1) {
    				if (typeName != null && typeName.startsWith("C_"))
    					iconResId = SystemPreferences.iconForTypeWithValue("CustomItem", SystemPreferences.SystemIconColor.SystemIconColorWhite.toString());
    			}
    		}
    		
    		return iconResId;
    	}
		return null;
    }
    
    /**
     * Computed once from the system display metrics and then reused.
     */
    public static int getImageMinimumSize() {
		if (imageMinimumSize == 0)
			imageMinimumSize = UIHelper.dpToPx(40,
				Resources.getSystem());
		return imageMinimumSize;
	}


	/**
	 * A zero dimension is replaced by the minimum size, and both are doubled. The separator
	 * depends on whether a query already exists. Example: width 50, height 10 and "a?x=1" give
	 * "a?x=1&w=100&h=20".
	 */
	public static String addSizeToImageUrl(int width, int height, String iconUrl) {
		if (width == 0)
			width = getImageMinimumSize();
		if (height == 0)
			height = getImageMinimumSize();
		String separator = iconUrl.indexOf("?") == -1 ? "?" : "&";
		return iconUrl+separator+String.format("w=%d&h=%d", width*2, height*2);
	}

	/**
	 * Decodes at full ARGB_8888 quality with no density scaling or dithering. BitmapFactory
	 * returns null when the bytes cannot be decoded.
	 */
	public static Bitmap bitmapFromByteArray(byte[] imageBytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
			imageBytes.length, options);
		return bitmap;
	}

}
