package com.alnora.yndl.getmore;

/** One app of the "more apps" catalogue with an introduction (list type 1). */
public class MoreSpotOne extends MoreSpot {

    private static final long serialVersionUID = 1L;

    private String introduction;
    private String introduction_en;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIntroduction_en() {
        return introduction_en;
    }

    public void setIntroduction_en(String introduction_en) {
        this.introduction_en = introduction_en;
    }
}
