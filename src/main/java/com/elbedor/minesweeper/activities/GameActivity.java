package com.elbedor.minesweeper.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.interfaces.IOnBackPressed;

/**
 * Hosts the game fragment, which reads the int extra "level" from this activity's intent.
 */
public class GameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
    }

    @Override
    public void onBackPressed() {
        // back pauses the game and opens its options dialog...
        ((IOnBackPressed) getSupportFragmentManager().findFragmentById(R.id.fragment)).onBackPressed();
    }
}
