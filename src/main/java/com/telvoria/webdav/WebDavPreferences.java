/*
 * Preferences screen for WebDAV, taking all its behaviour from PreferencesBase.
 */
package com.telvoria.webdav;

import com.telvoria.webfile.PreferencesBase;

public class WebDavPreferences extends PreferencesBase {

}
