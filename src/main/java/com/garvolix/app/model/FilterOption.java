/*
 * Holds one selectable filter tag. Its category, label and value are fixed at construction, and
 * only the selected flag can change later, through its setter.
 */
package com.garvolix.app.model;

/**
 * 筛选条件（一个已选标签）
 * category: type/class/area/lang/year/sort；label: 显示文字；value: 接口取值（type/class 为数字ID）
 */
public class FilterOption {

    private final String category;
    private final String label;
    private final String value;
    /**
     * Starts false until setSelected is called.
     */
    private boolean selected;

    public FilterOption(String category, String label, String value) {
        this.category = category;
        this.label = label;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
