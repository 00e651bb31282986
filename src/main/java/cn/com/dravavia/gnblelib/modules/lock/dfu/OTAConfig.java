package cn.com.dravavia.gnblelib.modules.lock.dfu;

import java.io.File;

import cn.com.dravavia.utils.FileHelper;

public class OTAConfig {
    /** Where lock firmware packages are downloaded to. */
    public static String OTA_PACKAGE_DIR = new File(FileHelper.INSTANCE.getFileDir(), "lockOTA").getPath();
}
