package com.dave_github.sony.fancywalkthroughlib;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the walkthrough library's screen (the library is not served here): one page at a
 * time, with a page indicator, back and next controls, and the finish button on the last page.
 * Colours are colour resource ids, as the library takes them.
 */
public abstract class FancyWalkthroughActivity extends AppCompatActivity {
    private List<FancyWalkthroughCard> pages = new ArrayList<>();
    private List<Integer> pageColors = new ArrayList<>();
    private int activeIndicatorColor;
    private int inactiveIndicatorColor;
    private int position;

    private LinearLayout root;
    private LinearLayout card;
    private ImageView image;
    private TextView title;
    private TextView description;
    private LinearLayout indicator;
    private Button back;
    private Button next;
    private Button finish;

    public abstract void onFinishButtonPressed();

    public void onPageSelected(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(this);
        title = new TextView(this);
        title.setTextSize(22);
        description = new TextView(this);
        card.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        card.addView(title);
        card.addView(description);
        root.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        indicator = new LinearLayout(this);
        root.addView(indicator);
        LinearLayout controls = new LinearLayout(this);
        back = new Button(this);
        back.setText("<");
        back.setOnClickListener(v -> showPage(position - 1));
        next = new Button(this);
        next.setText(">");
        next.setOnClickListener(v -> showPage(position + 1));
        finish = new Button(this);
        finish.setOnClickListener(v -> onFinishButtonPressed());
        controls.addView(back);
        controls.addView(next);
        controls.addView(finish);
        root.addView(controls);
        setContentView(root);
    }

    public void setOnboardPages(List<FancyWalkthroughCard> pages) {
        this.pages = pages;
        showPage(0);
    }

    public void setColorBackground(List<Integer> colors) {
        pageColors = colors;
    }

    public void setFinishButtonTitle(String finishButtonTitle) {
        finish.setText(finishButtonTitle);
    }

    public void showNavigationControls(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        back.setVisibility(visibility);
        next.setVisibility(visibility);
    }

    public void setActiveIndicatorColor(int color) {
        activeIndicatorColor = color;
    }

    public void setInactiveIndicatorColor(int color) {
        inactiveIndicatorColor = color;
    }

    private void showPage(int newPosition) {
        if (newPosition < 0 || newPosition >= pages.size()) {
            return;
        }
        position = newPosition;
        FancyWalkthroughCard page = pages.get(position);
        if (position < pageColors.size()) {
            root.setBackgroundColor(ContextCompat.getColor(this, pageColors.get(position)));
        }
        card.setBackgroundColor(ContextCompat.getColor(this, page.backgroundColor));
        image.setImageResource(page.imageResourceId);
        title.setText(page.title);
        title.setTextColor(ContextCompat.getColor(this, page.titleColor));
        description.setText(page.description);
        description.setTextColor(ContextCompat.getColor(this, page.descriptionColor));
        indicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(this);
            dot.setBackgroundColor(ContextCompat.getColor(this,
                    i == position ? activeIndicatorColor : inactiveIndicatorColor));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
            params.setMargins(8, 8, 8, 8);
            indicator.addView(dot, params);
        }
        finish.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
        onPageSelected(position);
    }
}
