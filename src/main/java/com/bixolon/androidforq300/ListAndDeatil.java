/*
 * Holds one list row's name, detail text and image resource id; only the detail can change after
 * construction, through setDetail.
 */
package com.bixolon.androidforq300;

class ListAndDeatil {

    private int image;
    private String name;
    private String detail;

    int getimage() {
        return this.image;
    }

    String getname() {
        return this.name;
    }

    String getdetail() {
        return this.detail;
    }

    void setDetail(String detail) {
        this.detail = detail;
    }

    ListAndDeatil(String listname, String listdetail, int listimage) {
        this.image = listimage;
        this.name = listname;
        this.detail = listdetail;
    }
}
