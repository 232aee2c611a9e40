/*
 * Hosts the search screen: a text box, a player/team radio choice and the results fragment. The
 * keyboard's search action hides the keyboard and asks the fragment to search. It passes the box's
 * text and a type code, "P" when the player button is checked and "T" otherwise. Changing the
 * radio choice puts focus back on the text box and reopens the keyboard.
 */
package com.cyrevex.ricerca;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrevex.R;

public class RicercaActivity extends AppCompatActivity {
    private EditText searchInput;
    private RadioButton playerRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ricerca_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The up arrow is enabled only when the layout has a toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        searchInput = findViewById(R.id.inputRicerca);
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action goes on to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        playerRadio = findViewById(R.id.radioButton_Giocatori);
        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showKeyboard(searchInput);
            }
        });
    }

    private void hideKeyboard(View view) {
        view.clearFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void performSearch() {
        // Focus is cleared and the keyboard hidden before the request starts.
        hideKeyboard(searchInput);
        RicercaFragment fragment = (RicercaFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRicerca);
        // Any state other than the player button being checked searches teams.
        String searchType = playerRadio.isChecked() ? "P" : "T";
        // Relies on the results fragment being present in this layout under that id.
        fragment.search(searchInput.getText().toString(), searchType);
    }

    private void showKeyboard(View view) {
        view.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }
}
