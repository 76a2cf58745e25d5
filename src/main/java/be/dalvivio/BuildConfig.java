package be.dalvivio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
