package com.dalrirel.xqd.utils;

import java.io.File;
import java.io.FileFilter;

public class HiddenFileFilter implements FileFilter {
    /**
     * Tests whether or not the specified abstract pathname should be included in a pathname list.
     *
     * @param pathname The abstract pathname to be tested  
     * @return <code>true</code> if and only if <code>pathname</code> should be included
     */
    @Override
    public boolean accept(File pathname) {
        // Drops every hidden entry, directories included. HiddlenAndFileFilter keeps hidden
        // directories.
        return !pathname.isHidden();  
    }  
}
