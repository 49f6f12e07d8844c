package com.dalrirel.xqd.utils;

import java.io.File;
import java.io.FileFilter;

/**  
 * 文件过滤器  
 *   
 * 排除隐藏文件，但保留所有文件夹  
 */  
public class HiddlenAndFileFilter implements FileFilter {
    /**
     * Tests whether or not the specified abstract pathname should be included in a pathname list.
     *
     * @param pathname The abstract pathname to be tested
     * @return <code>true</code> if and only if <code>pathname</code> should be included
     */
    @Override
    public boolean accept(File pathname) {
        // Hidden directories still pass. Only hidden entries that are not directories are
        // excluded.
        return !pathname.isHidden() || pathname.isDirectory();
    }
}
