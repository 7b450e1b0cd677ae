/*
 * Shows the help pages in a ViewPager fed by HelpPagesAdapter, with four image indicators that act
 * as both page markers and shortcuts. Tapping an indicator reads its view tag as a page index and
 * moves the pager there. When a page is selected, all four indicators are reset to the closed
 * image and the one for that position gets the type0 image. The indicator fields are assigned
 * before the page listener is attached, because the listener reads them.
 */
package com.elbedor.minesweeper.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.elbedor.minesweeper.R;
import com.elbedor.minesweeper.adapters.HelpPagesAdapter;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgPage1;
    private ImageView imgPage2;
    private ImageView imgPage3;
    private ImageView imgPage4;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar before the layout is set, so the help content is shown without it.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_help);
        imgPage1 = findViewById(R.id.imgPage1);
        imgPage1.setOnClickListener(this);
        imgPage2 = findViewById(R.id.imgPage2);
        imgPage2.setOnClickListener(this);
        imgPage3 = findViewById(R.id.imgPage3);
        imgPage3.setOnClickListener(this);
        imgPage4 = findViewById(R.id.imgPage4);
        imgPage4.setOnClickListener(this);

        // initialize help pages adapter...
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new HelpPagesAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // show selected page...
                imgPage1.setImageResource(R.drawable.ic_closed);
                imgPage2.setImageResource(R.drawable.ic_closed);
                imgPage3.setImageResource(R.drawable.ic_closed);
                imgPage4.setImageResource(R.drawable.ic_closed);
                // Positions 0 to 3 each highlight one indicator; any other position leaves all
                // four showing the closed image after the reset above.
                switch (position) {
                    case 0:
                        imgPage1.setImageResource(R.drawable.ic_type0);
                        break;
                    case 1:
                        imgPage2.setImageResource(R.drawable.ic_type0);
                        break;
                    case 2:
                        imgPage3.setImageResource(R.drawable.ic_type0);
                        break;
                    case 3:
                        imgPage4.setImageResource(R.drawable.ic_type0);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag must hold a decimal page index, for example "2" for the third page. A view with
        // no tag throws NullPointerException, and non-numeric text throws NumberFormatException.
        int position = Integer.parseInt(v.getTag().toString());
        viewPager.setCurrentItem(position);
    }
}
