/*
 * Holds a menu entry's title and image resource id, both fixed at construction.
 */
package com.bixolon.androidforq300;

class ListInterfaceMenu {

    private int image;
    private String title;

    int getimage() {
        return this.image;
    }

    String getTitle() {
        return this.title;
    }

    ListInterfaceMenu(String listtitle, int listimage) {
        this.image = listimage;
        this.title = listtitle;
    }
}
