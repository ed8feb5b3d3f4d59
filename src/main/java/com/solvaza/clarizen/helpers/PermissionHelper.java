/*
 * Each method reports whether one runtime permission (calling, sending SMS, camera, or reading
 * external storage) is currently granted to the context from APP.getContext(). None of them
 * requests a permission; they only compare the result with PERMISSION_GRANTED.
 */
package com.solvaza.clarizen.helpers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.solvaza.clarizen.APP;

public class PermissionHelper {
	public static boolean isPhonePermissionOn(){
		return ContextCompat.checkSelfPermission(APP.getContext(), Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isSmsPermissionOn(){
		return ContextCompat.checkSelfPermission(APP.getContext(), Manifest.permission.SEND_SMS)== PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isCameraPermissionOn(){
		return ContextCompat.checkSelfPermission(APP.getContext(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Only read access to external storage is checked; write access is not covered.
	 */
	public static boolean isStoragePermissionOn(){
		return ContextCompat.checkSelfPermission(APP.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
	}
}
