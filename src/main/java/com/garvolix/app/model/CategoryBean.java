/*
 * Mutable category record holding an id, a parent id and a name, where a parent id of exactly zero
 * marks a top-level category.
 */
package com.garvolix.app.model;

public class CategoryBean {
    private int typeId;      // 分类ID
    private int typePid;     // 父分类ID，一级为0
    private String typeName; // 分类名称

    public CategoryBean() {}

    public CategoryBean(int typeId, int typePid, String typeName) {
        this.typeId = typeId;
        this.typePid = typePid;
        this.typeName = typeName;
    }

    public int getTypeId() { return typeId; }
    public String getTypeName() { return typeName; }
    public int getTypePid() { return typePid; }
    /**
     * Only an exact zero counts as top level; any other parent id, negative included, returns
     * false.
     */
    public boolean isTopLevel() { return typePid == 0; }

    public void setTypeId(int typeId) { this.typeId = typeId; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public void setTypePid(int typePid) { this.typePid = typePid; }
}
