/*
 * Launchable file manager screen; onCreate only delegates, so all behaviour comes from
 * FileManagerBase.
 */
package com.telvoria.filemanager;

import android.os.Bundle;

public class FileManagerActivity extends FileManagerBase
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
