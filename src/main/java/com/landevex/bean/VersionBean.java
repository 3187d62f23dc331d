package com.landevex.bean;

/**
 * store the version
 * */
public class VersionBean {
	// is there a new version
	public boolean newVesionAvailable = false;
	// apk's url
	public String apkUrl = null;
}
