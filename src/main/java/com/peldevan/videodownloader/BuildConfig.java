package com.peldevan.videodownloader;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
