/*
 * Immutable holder for one promotion: id, entry date, name, description, image URL and link, all
 * kept as strings whose names follow the promo JSON keys.
 */
package radio.uniradio.com.stereo100;

public class Promo {
    private String sectionInfo_id;
    private String date_in;
    private String sectionInfo_nm;
    private String sectionInfo_dc;
    private String img;
    private String sectionInfo_url;

    /**
     * The values are stored exactly as given, so date_in is not parsed or checked; callers must
     * pass the arguments in this order.
     */
    public Promo(String sectionInfo_id, String date_in, String sectionInfo_nm, String sectionInfo_dc, String img, String sectionInfo_url) {
        this.sectionInfo_id = sectionInfo_id;
        this.date_in = date_in;
        this.sectionInfo_nm = sectionInfo_nm;
        this.sectionInfo_dc = sectionInfo_dc;
        this.img = img;
        this.sectionInfo_url = sectionInfo_url;
    }

    public String getSectionInfo_id() {
        return sectionInfo_id;
    }

    public String getDate_in() {
        return date_in;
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

    public String getSectionInfo_url() {
        return sectionInfo_url;
    }
}
