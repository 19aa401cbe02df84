/*
 * Serializable data holder for one version's code, name, description, forced value and url.
 */
package com.minetix.client.utils.update;

import java.io.Serializable;

public class VersionModel implements Serializable {
    public int versionCode;
    public String versionName;
    public String desc;
    public int forced;
    public String url;
}
