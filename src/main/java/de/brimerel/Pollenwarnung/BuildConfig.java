package de.brimerel.Pollenwarnung;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
