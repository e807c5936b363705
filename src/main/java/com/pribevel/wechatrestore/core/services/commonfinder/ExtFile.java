package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;

/**
 * A found file with the extension its content showed (".jpeg", ".png" ...), kept when the file is
 * stored in a finder's list.
 */
public class ExtFile extends File {
    private String extension;

    public ExtFile(String pathname) {
        super(pathname);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
