/*
 * Two-method contract: prepare takes a type name and getPreparedFragment returns an
 * android.app.Fragment.
 */
package com.solvaza.clarizen.interfaces;

import android.app.Fragment;

public interface AddEditHandlerInterface {
    public void prepare( String typeName );
    public Fragment getPreparedFragment();
}
