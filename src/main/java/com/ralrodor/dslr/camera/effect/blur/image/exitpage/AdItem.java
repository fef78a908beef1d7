/*
 * One ad's name, links, icon paths, package name and version.
 */
package com.ralrodor.dslr.camera.effect.blur.image.exitpage;

class AdItem {
	String appName;
	String appLink;
	String localUrl;
	String iconUrl;
	String packageName;
	int version = 0;
}
