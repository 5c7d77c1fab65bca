/*
 * Pairs a signed flag with a list of DoctorListItem entries.
 */
package cn.privevex.model;

import java.util.List;

public class DoctorMainIndexData {

    /**
     * A primitive boolean, so it reads false when never set, while doctorList reads null.
     */
    private boolean hasSigned;
    private List<DoctorListItem> doctorList;

    public boolean getHasSigned() {
        return hasSigned;
    }

    public void setHasSigned(boolean hasSigned) {
        this.hasSigned = hasSigned;
    }

    public List<DoctorListItem> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(List<DoctorListItem> doctorList) {
        this.doctorList = doctorList;
    }
}
