package com.dave_github.sony.fancywalkthroughlib;

/**
 * Stand-in for the walkthrough library's page (the library is not served here): a title, a
 * description and an image, with colour resources for the card and its texts.
 */
public class FancyWalkthroughCard {
    final String title;
    final String description;
    final int imageResourceId;
    int backgroundColor;
    int titleColor;
    int descriptionColor;

    public FancyWalkthroughCard(String title, String description, int imageResourceId) {
        this.title = title;
        this.description = description;
        this.imageResourceId = imageResourceId;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }
}
