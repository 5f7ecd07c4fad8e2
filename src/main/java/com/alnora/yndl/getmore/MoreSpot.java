package com.alnora.yndl.getmore;

import java.io.Serializable;

/** One app of the "more apps" catalogue (list type 2): names, icon, package and version. */
public class MoreSpot implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String name_en;
    private String icon;
    private String packagename;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setVersion(String version) {
    }
}
