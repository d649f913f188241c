/*
 * Holds a menu entry as integer id, tag, title, titleHTML and layout values plus a list of child
 * entries. The fields start at -1. The no-argument constructor sets the ints to 0, the
 * four-argument one leaves layout at -1, and the layout-and-list one leaves the other four at -1.
 */
package ru.zallalix.matrix.classes;

import java.util.ArrayList;

public class MenuItem {

    private int id = -1, tag = -1, title = -1, titleHTML = -1, layout = -1;

    private ArrayList<MenuItem> unitArray = new ArrayList<MenuItem>();

    public MenuItem(){

        this.id = 0;
        this.title = 0;
        this.titleHTML = 0;
        this.layout = 0;
        this.setTag(0);
    }

    public MenuItem(int id, int tag, int title, int titleHTML){

        this.id = id;
        this.title = title;
        this.titleHTML = titleHTML;
        this.setTag(tag);
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show up here.
     */
    public MenuItem(int layout, ArrayList<MenuItem> unitArray){

        this.layout = layout;
        this.setUnitArray(unitArray);
    }

    public int getTitle() {

        return this.title;
    }

    public void setTitle(int title) {

        this.title = title;
    }

    public int getTitleHTML() {

        return this.titleHTML;
    }

    public void setTitleHTML(int titleHTML) {

        this.titleHTML = titleHTML;
    }

    public int getId() {

        return this.id;
    }

    public void setId(int id) {

        this.id = id;
    }

    public int getLayout() {

        return this.layout;
    }

    public void setLayout(int layout) {

        this.layout = layout;
    }

    public ArrayList<MenuItem> getUnitArray() {

        return this.unitArray;
    }

    public void setUnitArray(ArrayList<MenuItem> unitArray) {

        this.unitArray = unitArray;
    }

    public int getTag() {

        return this.tag;
    }

    public void setTag(int tag) {

        this.tag = tag;
    }
}
