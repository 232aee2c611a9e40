package com.cyrevex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    /**
     * Recupera la lingua del dispositivo, e come fallback ritorna l'italiano.
     *
     * @return Un valore ISO3 di 3 caratteri che rappresenta la lingua del dispositivo.
     */
    public static String getDeviceLanguage() {
        String deviceLang;
        try {
            // getISO3Language can throw when the locale has no three-letter code; Italian "ita" is
            // used then.
            deviceLang = Locale.getDefault().getISO3Language();
        } catch (Exception e) {
            deviceLang = "ita";
        }
        return deviceLang;
    }

    /**
     * Restituisce una mappa dei parametri passati nell'URL.
     *
     * @param qs L'URL da processare.
     * @return Una mappa contenente i parametri e i rispettivi valori.
     * @throws UnsupportedEncodingException
     */
    public static Map<String, String> parseQueryString(String qs) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<>();
        // Pairs without "=" are skipped; an empty value ("a=") maps to "". A repeated key keeps
        // the last value, in first-seen position.
        String[] pairs = qs.split("&");
        for (String pair : pairs) {
            int pos = pair.indexOf("=");
            if (pos >= 0) {
                // Only the first "=" splits, so "a=b=c" gives key "a" and value "b=c".
                result.put(URLDecoder.decode(pair.substring(0, pos), "UTF-8"), URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
            }
        }
        return result;
    }

    /**
     * Mostra una finestra di dialogo di errore con il messaggio passato come parametro.
     *
     * @param act Activity contenente.
     * @param msg Messaggio d'errore da mostrare.
     */
    public static void showErrorDialog(Activity act, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        builder.setPositiveButton(act.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog diag = builder.create();
        diag.setIcon(android.R.drawable.ic_dialog_alert);
        diag.setTitle(act.getString(R.string.general_message_error));
        diag.setMessage(msg);
        diag.show();
    }

    /**
     * Abilita la modalità Immersiva permettendo di avere la barra di stato e di navigazione nascoste.
     *
     * @param act    Activity contenente
     */
    public static void setImmersiveMode(Activity act, boolean immersive, boolean fullScreen, boolean adShown) {
        // Does nothing unless adShown is set; the flags used need KitKat for the sticky immersive
        // mode.
        if (!adShown || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View decorView;
        try {
            decorView = act.getWindow().getDecorView();
        } catch (Exception e) {
            // A missing window is logged to Crashlytics rather than crashing the activity.
            Crashlytics.logException(e);
            return;
        }
        // Only two combinations change the UI: hidden bars when immersive without fullScreen, stable
        // layout only for the reverse; both-true or both-false leave flags as they are.
        if (immersive && !fullScreen) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (!immersive && fullScreen) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

}
