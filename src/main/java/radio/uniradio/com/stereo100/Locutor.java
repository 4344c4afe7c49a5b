/*
 * Immutable holder for one announcer's image URL and three text fields whose names follow the
 * announcer JSON keys; it has only a constructor and getters.
 */
package radio.uniradio.com.stereo100;

public class Locutor {
    private String img;
    private String sectionInfo_dc;
    private String sectionInfo_nm;
    private String sectionInfo_tx;

    public Locutor(String img, String sectionInfo_dc, String sectionInfo_nm, String sectionInfo_tx) {
        this.img = img;
        this.sectionInfo_dc = sectionInfo_dc;
        this.sectionInfo_nm = sectionInfo_nm;
        this.sectionInfo_tx = sectionInfo_tx;
    }

    public String getImg() {
        return img;
    }

    public String getSectionInfo_dc() {
        return sectionInfo_dc;
    }

    public String getSectionInfo_nm() {
        return sectionInfo_nm;
    }

    public String getSectionInfo_tx() {
        return sectionInfo_tx;
    }
}
