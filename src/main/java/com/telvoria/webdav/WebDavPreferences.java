/*
 * Preferences screen for WebDAV, taking all its behaviour from PreferencesBase.
 */
package com.telvoria.webdav;

import com.telvoria.ftpfile.WebPreferences;

public class WebDavPreferences extends WebPreferences {

}
