/*
 * Bundles a list of health record items, one MotionDataItem and a list of banner strings. Each of
 * the three reads null until its setter is called.
 */
package cn.privevex.model;

import java.util.List;

public class PersonalMainIndexData {

    private List<HealthRecordsItem> healthRecords;
    /**
     * A single object, unlike the two list fields beside it.
     */
    private MotionDataItem motionData;
    private List<String> bannerList;

    public List<HealthRecordsItem> getHealthRecords() {
        return healthRecords;
    }

    public void setHealthRecords(List<HealthRecordsItem> healthRecords) {
        this.healthRecords = healthRecords;
    }

    public MotionDataItem getMotionData() {
        return motionData;
    }

    public void setMotionData(MotionDataItem motionData) {
        this.motionData = motionData;
    }

    public List<String> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<String> bannerList) {
        this.bannerList = bannerList;
    }
}
