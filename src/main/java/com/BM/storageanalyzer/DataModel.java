/*
 * Holds one node of the scanned file tree: its File, a byte size, a link to the parent and the
 * list of children. Sizes are given as short human-readable text and as a share of the parent's
 * size. Equality is by File, which lets removeAll drop children by matching files.
 */
package com.BM.storageanalyzer;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;

public class DataModel {
    private DataModel parent;
    private long size;
    private String Name;
    private boolean isRoot;
    private File file;
    private ArrayList<DataModel> children = new ArrayList<>();
    private Context context;

    DataModel(Context context, File file) {
        this.Name = file.getName();
        this.context = context;
        this.isRoot = false;
        this.file = file;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    String getHRSize() {
        return Formatter.formatShortFileSize(this.context, this.size);
    }

    /**
     * Needs a parent, because the share is computed against the parent's size.
     */
    String getPercentage() {
        return UtilityClass.CalculatePercentage(this.size, getParent().size);
    }

    long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public DataModel getParent() {
        return this.parent;
    }

    public void setParent(DataModel parent) {
        this.parent = parent;
    }

    public ArrayList<DataModel> getChildren() {
        return this.children;
    }

    public void setChildren(ArrayList<DataModel> children) {
        this.children = children;
    }

    public void setRoot() {
        this.isRoot = true;
    }

    public boolean isRoot() {
        return this.isRoot;
    }

    @Override
    public boolean equals(Object obj) {
        // removeAll on children relies on this, dropping each child whose File equals one in the
        // given list.
        return this.file.equals(((DataModel) obj).file);
    }

    public String getPath() {
        return this.file.getPath();
    }

    public File getFile() {
        return this.file;
    }

    public void removeAll(ArrayList<DataModel> data) {
        this.children.removeAll(data);
    }
}
