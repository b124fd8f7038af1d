/*
 * Shows a swipeable walkthrough of illustrated cards in one of two sets, chosen by an integer
 * intent extra that onCreate reads once. An extra of 5 builds five instruction cards about the
 * alarm's features. Any other value, including a missing extra that reads as 0, builds four cards
 * about adding the home-screen widget. Each builder creates its cards, colors them, fills a
 * matching background-color list, sets up the finish button and indicators, and passes the cards
 * to setOnboardPages last. Pressing the finish button closes the activity.
 */
package com.bradevan.phonesecurityalarmsystem.ui;

import android.os.Bundle;
import android.util.Log;

import com.dave_github.sony.fancywalkthroughlib.FancyWalkthroughActivity;
import com.dave_github.sony.fancywalkthroughlib.FancyWalkthroughCard;
import com.bradevan.phonesecurityalarmsystem.R;

import java.util.ArrayList;
import java.util.List;

public class WalkthroughActivity extends FancyWalkthroughActivity {

    /**
     * Cards of the widget walkthrough; stays null when the instruction set is shown.
     */
    private List<FancyWalkthroughCard> pages;
    /**
     * Cards of the instruction walkthrough; stays null when the widget set is shown.
     */
    private List<FancyWalkthroughCard> pagesinfo;
    /**
     * Background colors for the widget cards, one entry per card in pages.
     */
    private List<Integer> colorListWidget;
    private List<Integer> colorListInstructions;
    /**
     * Extra read at creation that selects which card set is built.
     */
    private int intentId;


    /**
     * Closes the walkthrough by finishing the activity; no record of completion is kept here.
     */
    @Override
    public void onFinishButtonPressed() {


        finish();
    }


    /**
     * The base class handles the page change first, and only then is the selected position logged.
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        Log.d("sam_log", position + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0 when the extra is absent, so a launch without it shows the widget
        // walkthrough.
        intentId = getIntent().getIntExtra("walkthrough_info", 0);
        Log.d("sam_log", "int extra:" + intentId);
        // Only the exact value 5 selects the instruction cards; 0, 1 or 6 all lead to the widget
        // set.
        if (intentId != 5) {
            walkthroughCardMethod();
        } else {
            walkthroughCardMethodInfo();
        }

    }

    /**
     * Builds the five instruction cards and configures the walkthrough around them; the second
     * card has an empty title.
     */
    private void walkthroughCardMethodInfo() {


        FancyWalkthroughCard fancywalkthroughcard = new FancyWalkthroughCard("Turn on Alsys Alarm System", "You can do this using Alsys App, widget or Tile. ", R.drawable.instructions_0);
        FancyWalkthroughCard fancywalkthroughcard2 = new FancyWalkthroughCard("", "In the settings menu you can choose to detect screen on/off or phone movement. Whenever any of these are triggered, your phone will alert at the highest volume possible.", R.drawable.instructions_1);
        FancyWalkthroughCard fancywalkthroughcard3 = new FancyWalkthroughCard("Phone Alert:", "After selecting your remote action, call your phone from your trusted number. ", R.drawable.instructions_2);
        FancyWalkthroughCard fancywalkthroughcard4 = new FancyWalkthroughCard("Lock your Phone", "Lock action will lock your phone with the Alsys Password or your current password if your phone was already secured.", R.drawable.instructions_3);
        FancyWalkthroughCard fancywalkthroughcard5 = new FancyWalkthroughCard("Record", "Record action will start recording video and audio remotely. For premium users only*", R.drawable.instructions_4);


        // Every instruction card gets the same background color.
        fancywalkthroughcard.setBackgroundColor(R.color.e_palete_1_green2);
        fancywalkthroughcard2.setBackgroundColor(R.color.e_palete_1_green2);
        fancywalkthroughcard3.setBackgroundColor(R.color.e_palete_1_green2);
        fancywalkthroughcard4.setBackgroundColor(R.color.e_palete_1_green2);
        fancywalkthroughcard5.setBackgroundColor(R.color.e_palete_1_green2);

        pagesinfo = new ArrayList<>();

        pagesinfo.add(fancywalkthroughcard);
        pagesinfo.add(fancywalkthroughcard2);
        pagesinfo.add(fancywalkthroughcard3);
        pagesinfo.add(fancywalkthroughcard4);
        pagesinfo.add(fancywalkthroughcard5);


        // Text colors are applied in a loop after the list is filled, so a card added to pagesinfo
        // above this loop also gets black title and description.
        for (FancyWalkthroughCard page : pagesinfo) {
            page.setTitleColor(R.color.black);
            page.setDescriptionColor(R.color.black);
        }


        // Holds five identical entries, one per card, so its length matches the card count in
        // pagesinfo.
        colorListInstructions = new ArrayList<>();
        colorListInstructions.add(R.color.main_bg_col_test);
        colorListInstructions.add(R.color.main_bg_col_test);
        colorListInstructions.add(R.color.main_bg_col_test);
        colorListInstructions.add(R.color.main_bg_col_test);
        colorListInstructions.add(R.color.main_bg_col_test);

        setColorBackground(colorListInstructions);
        setFinishButtonTitle("Ok, Got it!");
        showNavigationControls(true);
        setInactiveIndicatorColor(R.color.e_palete_1_green1);
        setActiveIndicatorColor(R.color.e_palete_1_green2);


        // Cards are passed on only after the colors, button title and indicators have been set.
        setOnboardPages(pagesinfo);


    }

    /**
     * Builds the four widget-setup cards in the same steps as the instruction builder, but stores
     * them in pages and colorListWidget.
     */
    private void walkthroughCardMethod() {
        FancyWalkthroughCard fancywalkthroughcard = new FancyWalkthroughCard("Add Widget", "Find a space. First, touch and hold an open space on your home screen. ", R.drawable.widget_0);
        FancyWalkthroughCard fancywalkthroughcard2 = new FancyWalkthroughCard("Click the Widget drawer", "You’ll see an option at the bottom of the screen to view the widgets drawer. Keep in mind that the layout could look different depending on which launcher you’re running.", R.drawable.widget_1);
        FancyWalkthroughCard fancywalkthroughcard3 = new FancyWalkthroughCard("Touch and hold Alsys widget", "It will then become transparent and you can drag it to any open space on one of your home screens.", R.drawable.widget_2);
        FancyWalkthroughCard fancywalkthroughcard4 = new FancyWalkthroughCard("Thats it", "Now you can use the widget for quick access to Alsys alarm system.", R.drawable.widget_3);


        fancywalkthroughcard.setBackgroundColor(R.color.e_palete_1_green2);
        fancywalkthroughcard2.setBackgroundColor(R.color.e_palete_1_green2);
        fancywalkthroughcard3.setBackgroundColor(R.color.e_palete_1_green2);
        fancywalkthroughcard4.setBackgroundColor(R.color.e_palete_1_green2);

        pages = new ArrayList<>();

        pages.add(fancywalkthroughcard);
        pages.add(fancywalkthroughcard2);
        pages.add(fancywalkthroughcard3);
        pages.add(fancywalkthroughcard4);


        for (FancyWalkthroughCard page : pages) {
            page.setTitleColor(R.color.black);
            page.setDescriptionColor(R.color.black);
        }


        // Holds four identical entries, one for each widget card.
        colorListWidget = new ArrayList<>();
        colorListWidget.add(R.color.main_bg_col_test);
        colorListWidget.add(R.color.main_bg_col_test);
        colorListWidget.add(R.color.main_bg_col_test);
        colorListWidget.add(R.color.main_bg_col_test);

        setColorBackground(colorListWidget);
        setFinishButtonTitle("Ok, Got it!");
        showNavigationControls(true);
        setInactiveIndicatorColor(R.color.e_palete_1_green1);
        setActiveIndicatorColor(R.color.e_palete_1_green2);


        // Called last, as in the instruction builder, once all other settings are in place.
        setOnboardPages(pages);

    }


}
