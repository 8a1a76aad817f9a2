package com.brinera.massagemat.global;

/** App-wide settings. */
public class AppConfig {
    /** Folder under external storage for the banner images and the saved charts. */
    public static final String IMAGE_CACHE_PATH = "MassageMat";
}
