/*
 * Shows a full-screen advertising image, decoded from the file path in the "dati_nome_img" extra,
 * and closes itself after three seconds or when the image is tapped.
 */
package com.cyrevex.adv;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrevex.R;

/**
 * Mostra l'immagine pubblicitaria dello splash, il file indicato dall'extra "dati_nome_img", e si
 * chiude da sola dopo qualche secondo o al tocco.
 */
public class ActivitySplashScreen extends AppCompatActivity {

    private static final long DURATION = 3000L;

    /**
     * Bound to the main looper, so closer calls finish on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        ImageView image = (ImageView) findViewById(R.id.splash_image);
        String path = getIntent().getStringExtra("dati_nome_img");
        // Without the extra, the ImageView keeps whatever the layout gives it.
        if (path != null)
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handler.postDelayed(closer, DURATION);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending closer, so finish is not run on an activity already closed by a tap or
        // by the system.
        handler.removeCallbacks(closer);
        super.onDestroy();
    }
}
