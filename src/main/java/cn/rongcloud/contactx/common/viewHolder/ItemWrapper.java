/*
 * Pairs a row's view type with its value so one list can mix row kinds. The value is stored as
 * Object, so the reader must know which type goes with each itemType.
 */
package cn.rongcloud.contactx.common.viewHolder;

/**
 * One row of a contact list: the row layout id (its view type) and the value bound to it.
 */
public class ItemWrapper {
    private final int itemType;
    private final Object itemValue;

    public ItemWrapper(int itemType, Object itemValue) {
        this.itemType = itemType;
        this.itemValue = itemValue;
    }

    public int getItemType() {
        return itemType;
    }

    public Object getItemValue() {
        return itemValue;
    }
}
