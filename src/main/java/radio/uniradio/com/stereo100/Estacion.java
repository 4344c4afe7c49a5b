/*
 * Holds the station's values as plain fields. URLs and texts are kept as strings, and the lists
 * and nested objects keep the server's own JSON, which the screens read key by key. Getters hand
 * out the stored references themselves, so changing a returned array or object changes the station
 * kept in the session.
 */
package radio.uniradio.com.stereo100;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The station as SplashScreen reads it from the server: stream, contact data, on-air show,
 * promotions, hosts and ad slots. Kept in the Session for the screens and the audio service.
 */
public class Estacion {

    private String stream;
    private String programacion;
    private String phone;
    /**
     * urlshare, version, whatsapp and appSplash are only written here; the class offers no getter
     * for them.
     */
    private String urlshare;
    private String version;
    private String whatsapp;
    private String slogan;
    /**
     * Promotions and hosts are kept as JSONArray, one JSON object per entry.
     */
    private JSONArray promociones;
    private JSONArray locutores;
    /**
     * The on-air show; a reload stores a new object here, which is how MainActivityTest tells that
     * a refresh has landed.
     */
    private JSONObject alaire;
    private JSONObject appBottom;
    private JSONObject appSplash;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getProgramacion() {
        return programacion;
    }

    public void setProgramacion(String programacion) {
        this.programacion = programacion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUrlshare(String urlshare) {
        this.urlshare = urlshare;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public JSONArray getPromociones() {
        return promociones;
    }

    public void setPromociones(JSONArray promociones) {
        this.promociones = promociones;
    }

    public JSONArray getLocutores() {
        return locutores;
    }

    public void setLocutores(JSONArray locutores) {
        this.locutores = locutores;
    }

    public JSONObject getAlaire() {
        return alaire;
    }

    public void setAlaire(JSONObject alaire) {
        this.alaire = alaire;
    }

    public JSONObject getAppBottom() {
        return appBottom;
    }

    public void setAppBottom(JSONObject appBottom) {
        this.appBottom = appBottom;
    }

    public void setAppSplash(JSONObject appSplash) {
        this.appSplash = appSplash;
    }
}
