package com.cyrevex.adv;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * La configurazione della pubblicità letta da adv.do: l'immagine dello splash screen e i banner
 * disponibili, in ordine di priorità. Salvata in cache con la serializzazione Java.
 */
public class AdvConfig implements Serializable {

    public SplashAdvImage splash = new SplashAdvImage();
    public ArrayList<AdvItem> items = new ArrayList<>();

    /**
     * L'immagine dello splash screen; AdvFetchTask la salva in getCacheDir() con il nome
     * IMAGE_FILE_NAME, dove MainActivity la cerca all'avvio.
     */
    public static class SplashAdvImage implements Serializable {
        public static final String IMAGE_FILE_NAME = "adv_splash.png";

        public boolean enabled = false;
        public String imageUrl = "";
    }

    /**
     * Un banner: type "ADMOB" (il banner AdMob) o "CUSTOM" (imageUrl, che al clic apre linkUrl).
     * Nell'elenco ci sono solo i banner che il server dà come attivi; enabled parte false e
     * MainActivity lo mette a true quando ha usato il banner, così non lo ripropone.
     */
    public static class AdvItem implements Serializable {
        public String type = "";
        public int priority = 0;
        public boolean enabled = false;
        public String imageUrl = "";
        public String linkUrl = "";
    }
}
