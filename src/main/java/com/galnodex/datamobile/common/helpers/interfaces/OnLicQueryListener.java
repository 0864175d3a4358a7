/*
 * Callback interface with one method that takes five strings: work mode, license, features,
 * edition and client number.
 */
package com.galnodex.datamobile.common.helpers.interfaces;

public interface OnLicQueryListener {
        void onCommit(String workMode, String lic, String features, String edition, String clientNum);
}
