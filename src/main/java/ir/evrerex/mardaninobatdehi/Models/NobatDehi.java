/*
 * Holds one row of the user's booking list as public fields with matching getters and setters. The
 * list code fills it and the tests read it back, for example tarikh as 1499/02/01 and saat as
 * 10:00.
 */
package ir.evrerex.mardaninobatdehi.Models;

/**
 * One booking of the user. Fields are named as the server's JSON keys and are public, so that
 * MyGenericAdapter can show them in the views tagged with their names.
 */
public class NobatDehi {
    public long sho_nobat;
    public String tarikh;
    public String saat;
    /**
     * Shown in the list card as the text false or true, as BookingTest checks for an unpaid
     * booking.
     */
    public boolean pardakhtshodeh;
    public String namemozookhadamat;

    public long getSho_nobat() {
        return sho_nobat;
    }

    public void setSho_nobat(long sho_nobat) {
        this.sho_nobat = sho_nobat;
    }

    public String getTarikh() {
        return tarikh;
    }

    public void setTarikh(String tarikh) {
        this.tarikh = tarikh;
    }

    public String getSaat() {
        return saat;
    }

    public void setSaat(String saat) {
        this.saat = saat;
    }

    public boolean getPardakhtshodeh() {
        return pardakhtshodeh;
    }

    public void setPardakhtshodeh(boolean pardakhtshodeh) {
        this.pardakhtshodeh = pardakhtshodeh;
    }

    public String getNamemozookhadamat() {
        return namemozookhadamat;
    }

    public void setNamemozookhadamat(String namemozookhadamat) {
        this.namemozookhadamat = namemozookhadamat;
    }
}
